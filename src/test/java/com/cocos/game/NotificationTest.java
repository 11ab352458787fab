/*
 * Drives NotificationUtil directly with NotifyObjects parsed as the script sends them and checks
 * the posted notifications, scheduled alarms, channels, sound and vibration. Alarms fire through
 * GameHost.waitSeconds, so a notification scheduled by alarm appears only after the clock has
 * moved. Clearing, channel naming, the permission request and the settings screen are checked
 * through the shadowed system services.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;

import com.alibaba.fastjson.JSON;
import com.cocos.game.notification.NotificationUtil;
import com.cocos.game.notification.NotifyObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class NotificationTest extends GameHost {

    @After
    public void forgetPlayers() {
        // Without this reset, players created in later tests would still be added to a finished
        // test's list.
        ShadowMediaPlayer.setCreateListener(null);
    }

    /** A NotifyObject as the script writes it, with ' for ". */
    private static NotifyObject notice(String json) {
        // The swap leaves no way to write an apostrophe inside a string value.
        return JSON.parseObject(json.replace('\'', '"'), NotifyObject.class);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void aDueAlarmPostsTheNotificationOnItsRemindChannelAndVibrates() {
        // firstTime 1 is already behind the clock, so the alarm is scheduled and fires at the
        // first step of waitSeconds.
        NotificationUtil.notifyByAlarm(activity, notice("{'type':4,'title':'Done','content':'Finished','remindType':3,'firstTime':1}"));
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertNull(notificationText(4));

        waitSeconds(1);
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertEquals("Finished", notificationText(4));
        assertEquals("my_channel_043", shadowOf(notifications()).getNotification(4).getChannelId());
        // With remindType 3, the test expects channel my_channel_043 and a 1000 ms vibration.
        assertEquals(1000, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void ringtoneRemindPlaysTheSoundPinnedAt2131689472() throws Exception {
        Uri sound = Uri.parse("android.resource://" + app.getPackageName() + "/2131689472");
        // Without media info for this source, the shadow player would have no data to prepare and
        // start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound), new ShadowMediaPlayer.MediaInfo(300, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Collects every MediaPlayer created from here on, so the test can check the first one.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        NotificationUtil.notifyByAlarm(activity, notice("{'type':4,'title':'Done','content':'Finished','remindType':2,'firstTime':1}"));
        waitSeconds(1);
        assertEquals("Finished", notificationText(4));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
        try (InputStream wav = app.getResources().openRawResource(2131689472)) {
            // The raw resource must begin with a RIFF header for the player to accept it.
            assertEquals("RIFF", new String(wav.readNBytes(4), "US-ASCII"));
        }
    }

    @Test
    public void offNotifyPostsNothing() {
        NotificationUtil.notifyByAlarm(activity, notice("{'type':4,'title':'Done','content':'Finished','firstTime':1,'offNotify':true}"));
        waitSeconds(1);
        // With offNotify true, the alarm fires but no notification is posted at all.
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void timesSchedulesItsPositiveEntriesInsteadOfFirstTime() {
        // Because times is not empty, firstTime 1 is ignored; of 0, -5 and 90000, only the
        // positive entry becomes an alarm.
        NotificationUtil.notifyByAlarm(activity, notice("{'type':4,'title':'Done','firstTime':1,'times':[0,-5,90000]}"));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(90000, scheduled.get(0).getTriggerAtMs());
    }

    @Test
    public void onlyClearingWithTheAlarmCancelsTheAlarm() {
        NotificationUtil.notifyByAlarm(activity, notice("{'type':4,'title':'Done','firstTime':90000}"));
        NotificationUtil.clearNotifyMsgById(4);
        // clearNotifyMsgById leaves the alarm scheduled; only clearNotifyMsgAndAlarmById cancels
        // it.
        assertEquals(1, alarms().getScheduledAlarms().size());
        NotificationUtil.clearNotifyMsgAndAlarmById(4);
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void clearAllCancelsNotificationsAndTheAlarmsOfEveryType() {
        NotificationUtil.initNotify(activity, notice("{'type':1,'title':'Tip','content':'Train'}"));
        NotificationUtil.notifyByAlarm(activity, notice("{'type':2,'title':'Focus','firstTime':90000}"));
        NotificationUtil.notifyByAlarm(activity, notice("{'type':1001,'title':'Lunch','firstTime':90000}"));
        // initNotify posts at once, while the two alarm notices only schedule alarms because the
        // clock does not move.
        assertEquals(1, shadowOf(notifications()).size());

        NotificationUtil.clearAllNotification();
        assertEquals(0, shadowOf(notifications()).size());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        // Clearing also drops the stored NotifyObject for the type.
        assertNull(NotificationUtil.getNotifyObject(2));
    }

    @Test
    public void channelNamesGoToChannelsInOrder() {
        // The names are split at ';' and assigned to my_channel_01, 02 and 03 in order; no fourth
        // channel is created.
        NotificationUtil.updateAllChannelInfo("A;B;C");
        assertEquals("A", notifications().getNotificationChannel("my_channel_01").getName());
        assertEquals("B", notifications().getNotificationChannel("my_channel_02").getName());
        assertEquals("C", notifications().getNotificationChannel("my_channel_03").getName());
        assertNull(notifications().getNotificationChannel("my_channel_04"));
    }

    @Test
    public void notificationPermissionIsAskedWithCode101UntilGranted() {
        assertFalse(NotificationUtil.checkAndroid13NotificationAuth());
        NotificationUtil.requestNotificationPermission();
        // The permission request uses request code 101.
        assertEquals(101, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertTrue(NotificationUtil.checkAndroid13NotificationAuth());
    }

    @Test
    public void enableNotificationOpensTheAppsNotificationSettings() {
        NotificationUtil.enableNotification(activity);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        // The intent carries the app's package in android.provider.extra.APP_PACKAGE.
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra("android.provider.extra.APP_PACKAGE"));
    }

    @Test
    public void initNotifyPostsAtOnceAndUpdatesChangeItsText() {
        NotificationUtil.initNotify(activity, notice("{'type':2,'title':'Focus','content':'go'}"));
        assertEquals("go", notificationText(2));

        NotificationUtil.initCdNotification(2, "Training ");
        NotificationUtil.updateNotification(2, "Training 00:00:05");
        assertEquals("Training 00:00:05", notificationText(2));
        // After initCdNotification, updateNotification replaces the text of notification 2 in
        // place, so the count stays at one.
        assertEquals(1, shadowOf(notifications()).size());
    }
}
