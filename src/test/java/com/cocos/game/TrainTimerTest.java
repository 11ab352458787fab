/*
 * Tests the training timer that Utils runs in its service, moving time with waitSeconds. The tests
 * read the notification under the id equal to the JSON type: 2 for a countdown, 3 for a count-up
 * and 110 for the heads-up shown on leaving. The text is the given prefix followed by HH:MM:SS.
 * leaveDuringCountdown sets the popup words, starts a countdown and leaves, so two seconds of the
 * countdown have passed when it returns.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cocos.game.notification.NotificationUtil;
import com.shikudo.civilization.google.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystem;

public class TrainTimerTest extends GameHost {
    private static final String COUNTDOWN = "{\"type\":2,\"title\":\"Focus\",\"content\":\"go\"}";

    /** A countdown of the given seconds; after a second in the game, the player leaves for another app. */
    private void leaveDuringCountdown(int seconds) {
        ShadowSettings.setCanDrawOverlays(true);
        Utils.setPopupWindowInfo("Back", "Come back", "Well done", "Failed");
        NotificationUtil.initHeadsUpNotifyParams("{\"type\":110,\"title\":\"Hey\",\"content\":\"Come back\"}");
        Utils.startTrainTimer(seconds, "content ", COUNTDOWN, false);
        idle();
        waitSeconds(1);
        bringToFront("com.example.other");
        waitSeconds(1);
    }

    @Test
    public void countdownShowsTheTimeLeftEachSecondAndEndsAtZero() {
        Utils.startTrainTimer(5, "content ", COUNTDOWN, true);
        idle();
        // For a 5-second countdown, one second in reads 00:00:04 and the fifth second reads
        // 00:00:00.
        for (int left = 4; left >= 0; left--) {
            waitSeconds(1);
            assertEquals("content 00:00:0" + left, notificationText(2));
        }
        // The sixth second ends the countdown: the notification goes, the service leaves the
        // foreground and the last train time becomes -1.
        waitSeconds(1);
        assertNull(notificationText(2));
        assertTrue(shadowOf(Utils.myService).isForegroundStopped());
        assertEquals(-1, Utils.myService.getLastTrainTime());
    }

    @Test
    public void countUpClimbsAndClearingStopsIt() {
        Utils.startTrainTimer(0, "Up ", "{\"type\":3,\"title\":\"Focus\",\"content\":\"up\"}", true);
        idle();
        waitSeconds(3);
        assertEquals("Up 00:00:03", notificationText(3));

        NotificationUtil.clearNotifyMsgById(3);
        assertNull(notificationText(3));
        assertTrue(shadowOf(Utils.myService).isForegroundStopped());
    }

    @Test
    public void updateTrainCoolDownTimeChangesTheTimeLeft() {
        Utils.startTrainTimer(60, "content ", COUNTDOWN, true);
        idle();
        waitSeconds(1);
        Utils.myService.updateTrainCoolDownTime(10);
        // The time is set to 10 at 59 left, so the next second shows 9.
        waitSeconds(1);
        assertEquals("content 00:00:09", notificationText(2));
    }

    @Test
    public void theTickPausesWhileTheScreenIsOffAndCatchesUpWhenItComesOn() {
        Utils.startTrainTimer(60, "content ", COUNTDOWN, true);
        idle();
        waitSeconds(1);
        setScreen(false);
        // While the screen is off, the text holds at 58 through the ten seconds. One second after
        // the screen comes on, it has caught up to 47.
        waitSeconds(10);
        assertTrue(Utils.isScreenLock);
        assertEquals("content 00:00:58", notificationText(2));

        setScreen(true);
        assertFalse(Utils.isScreenLock);
        waitSeconds(1);
        assertEquals("content 00:00:47", notificationText(2));
    }

    @Test
    public void leavingOpensThePopupWhichFailsAfter20SecondsAndStopsTheTimer() {
        leaveDuringCountdown(60);
        assertEquals("Come back", popupText(R.id.descText));
        assertEquals("Back", popupText(R.id.backBtn));
        assertEquals("00:00:20", popupText(R.id.countDownText));
        assertNotNull(shadowOf(notifications()).getNotification(110));

        // The popup opened at 00:00:20. After 20 more seconds it still reads Come back, and the
        // 21st second brings Failed, a popupWindowFail event with empty data, and a last train
        // time of -1.
        waitSeconds(20);
        assertEquals("Come back", popupText(R.id.descText));
        waitSeconds(1);
        assertEquals("Failed", popupText(R.id.descText));
        assertTrue(events.contains("popupWindowFail "));
        assertEquals(-1, Utils.myService.getLastTrainTime());
        assertFalse(Utils.checkPopupWindowAlarmSuccess());
    }

    @Test
    public void reachingZeroWhileThePopupIsUpShowsTheSuccessWord() {
        leaveDuringCountdown(6);
        // Two of the six seconds passed inside leaveDuringCountdown, so these four reach zero
        // while the popup is still up.
        waitSeconds(4);
        assertEquals("Well done", popupText(R.id.descText));
        assertFalse(events.contains("popupWindowFail "));
    }

    @Test
    public void theButtonBringsTheGameBackAndTheHomeKeyHidesThePopup() {
        leaveDuringCountdown(60);
        popup().findViewById(R.id.backBtn).performClick();
        // The button starts AppActivity, hides the popup, leaves no close-dialogs receiver and
        // cancels the heads-up. A second later the popup is back, and the home-key broadcast hides
        // it.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), started.getComponent().getClassName());
        assertNull(popup());
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)));
        assertNull(shadowOf(notifications()).getNotification(110));

        waitSeconds(1);
        assertNotNull(popup());
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle();
        assertNull(popup());
    }

    @Test
    public void thePopupCountsAsSuccessFor20SecondsAfterItOpened() {
        // This is true before any popup time is set. Once the current time is stamped, it stays
        // true through 20 seconds and turns false at 21.
        assertTrue(Utils.checkPopupWindowAlarmSuccess());
        Utils.popupWindowTimeStamp = ShadowSystem.currentTimeMillis();
        waitSeconds(20);
        assertTrue(Utils.checkPopupWindowAlarmSuccess());
        waitSeconds(1);
        assertFalse(Utils.checkPopupWindowAlarmSuccess());
    }
}
