/*
 * Each test gets a fresh AppActivity launched after the game's static state is reset, plus helpers
 * that move the Robolectric clock, screen, foreground app and usage access. Messages for the
 * script are captured from standard output into events. Subclasses can hook into waitSeconds
 * through alarmFired and secondPassed. The notification, popup and usage helpers read back what
 * the game produced from the shadowed system services.
 */
package com.cocos.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import com.cocos.game.notification.NotificationUtil;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.shikudo.civilization.google.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Android's side of the game, for the tests and the start: launches AppActivity as the game does,
 * records what the script receives and plays the device (clock, screen, other apps, alarms).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHost {
    /**
     * Each entry is a printed line that began with "script <- ", with that prefix removed, so it
     * reads as the event name, a space and its data.
     */
    protected final List<String> events = new ArrayList<>();
    protected Application app;
    protected AppActivity activity;
    private ActivityController<AppActivity> controller;
    private PrintStream out;

    @Before
    public void launch() {
        out = System.out;
        // Only println(String) is overridden; output through other print overloads reaches the
        // console but is not recorded.
        System.setOut(new PrintStream(out, true) {
            @Override
            public void println(String line) {
                if (line.startsWith("script <- ")) {
                    events.add(line.substring("script <- ".length()));
                }
                super.println(line);
            }
        });
        // Static state of the game lives as long as its process; every test starts a new one.
        Utils.myService = null;
        Utils.popupWindowTimeStamp = 0;
        Utils.popupWindowAlreadyFail = false;
        Utils.isScreenLock = false;
        NotificationUtil.notifyObjectMap = null;
        NotificationUtil.headsUpNotifyObject = null;
        NotificationUtil.headsUpNotifyTime = 0;
        // Cleared so that no signed-in account carries over from an earlier test.
        GoogleSignIn.lastSignedInAccount = null;

        app = RuntimeEnvironment.getApplication();
        // Set before the launch so that checkIsInForeGround sees the game in front from its first
        // call.
        setInFront(true);
        // setup runs create, start and resume, so onCreate has already set Utils.appActivity and
        // registered the screen receiver.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void restoreOut() {
        System.setOut(out);
    }

    /**
     * Runs the tasks queued on the main looper without moving the clock.
     */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the clock run, second by second, firing the alarms that fall due. */
    protected void waitSeconds(int seconds) {
        // The clock moves one second at a time, so an alarm fires at most a second after its
        // trigger time.
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                if (alarm.getTriggerAtMs() <= ShadowSystem.currentTimeMillis()) {
                    // Called before fireAlarm, so a subclass sees the alarm before AlarmReceiver
                    // handles it.
                    alarmFired(alarm);
                    alarms.fireAlarm(alarm);
                }
            }
            // Delivers the broadcasts that the fired alarms queued before secondPassed runs.
            idle();
            secondPassed();
        }
    }

    protected void alarmFired(ShadowAlarmManager.ScheduledAlarm alarm) {
    }

    protected void secondPassed() {
    }

    protected void setScreen(boolean on) {
        // Set first so that Utils.isScreenOn agrees with the broadcast that follows.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(on);
        app.sendBroadcast(new Intent(on ? Intent.ACTION_SCREEN_ON : Intent.ACTION_SCREEN_OFF));
        if (on) {
            // Sent after SCREEN_ON, so AppActivity resumes the timers before it clears
            // isScreenLock.
            app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        }
        idle();
    }

    /** Another app (or, with the game's package, the game) comes to the front. */
    protected void bringToFront(String packageName) {
        UsageStatsManager usage = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        // Stamped with the current clock, so a handleQueryUsageStats over the last seconds sees it
        // as the latest foreground move.
        shadowOf(usage).addEvent(packageName, ShadowSystem.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
        boolean game = packageName.equals(app.getPackageName());
        setInFront(game);
        if (game) {
            controller.restart().resume();
        } else {
            // Stopping the activity runs AppActivity.onStop, which restarts the service's usage
            // query.
            controller.pause().stop();
        }
        idle();
    }

    private void setInFront(boolean inFront) {
        // The process is named after the package, which is what checkIsInForeGround matches; out
        // of front it is reported as cached.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        process.importance = inFront ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    /**
     * checkUsageStatsPermission counts only AppOpsManager.MODE_ALLOWED.
     */
    protected void setUsageAccess(int mode) {
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
    }

    protected NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The text of the notification with this id, or null while none is shown. */
    protected String notificationText(int id) {
        Notification notification = shadowOf(notifications()).getNotification(id);
        return notification == null ? null : notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /** The training popup over other apps, or null while it is hidden. */
    protected View popup() {
        // The popup is told apart from other windows by containing a view with R.id.descText.
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            if (view.findViewById(R.id.descText) != null) {
                return view;
            }
        }
        return null;
    }

    /** The text of one of the popup's views. */
    protected String popupText(int id) {
        return ((TextView) popup().findViewById(id)).getText().toString();
    }
}
