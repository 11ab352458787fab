/*
 * Holds the static state that the activity, the bound TrainTimerService and the popup share, and
 * the calls the game's script makes into the native side. Most checks read system services through
 * appActivity, so they depend on AppActivity.onCreate having set it first. startTrainTimer either
 * hands a new timer to the bound service or binds it; the service reference then arrives through
 * the connection callback. handleQueryUsageStats and checkPopupWindowAlarmSuccess decide whether
 * the player stayed with the game, from usage events and from the time the popup has been open.
 */
package com.cocos.game;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Process;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.cocos.game.notification.NotificationUtil;
import com.cocos.game.notification.NotifyObject;
import com.cocos.lib.JsbBridge;

import java.util.List;

/**
 * Shared state of the native side and the calls that the game's script makes on it.
 */
public class Utils {
    private static final String TAG = "Utils";

    /**
     * Set in AppActivity.onCreate; every method here that reaches a system service dereferences
     * it, so none may run before that.
     */
    public static AppActivity appActivity;
    /**
     * Null until onServiceConnected runs and again after a disconnect; callers check for null
     * before using it.
     */
    public static TrainTimerService myService;

    /** When the popup opened; 0 while no popup is pending. */
    public static long popupWindowTimeStamp = 0;
    /**
     * Once true, checkPopupWindowAlarmSuccess returns false however little time has passed.
     */
    public static boolean popupWindowAlreadyFail = false;
    /**
     * These four texts are only written by setPopupWindowInfo.
     */
    public static String popupWindowBtnDesc = "";
    public static String popupWindowDesc = "";
    public static String popupWindowSuccessWord = "";
    public static String popupWindowFailWord = "";
    /** Set while the screen is off, cleared when the user unlocks it. */
    public static boolean isScreenLock = false;

    /**
     * The single connection used by the bind in startTrainTimer; its callbacks are the only places
     * that set or clear myService.
     */
    private static final ServiceConnection trainTimerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "onServiceConnected");
            // The cast holds only for the local binder that TrainTimerService returns from onBind.
            myService = ((TrainTimerService.MyBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected");
            myService = null;
        }
    };

    /**
     * Forwards the event name and its data string unchanged to the script side.
     */
    public static void InfoToJs(String event, String data) {
        JsbBridge.sendToScript(event, data);
    }

    /**
     * Integer division truncates, so 10.9 s counts as 10 s; with a limit of 10, a return at 10.9 s
     * still succeeds, while one at 11 s fails.
     */
    public static boolean checkPopupWindowAlarmSuccess() {
        if (popupWindowAlreadyFail) {
            return false;
        }
        if (popupWindowTimeStamp == 0) {
            return true;
        }
        // The popup and its heads-up notification give the player the same time to come back.
        long seconds = (System.currentTimeMillis() - popupWindowTimeStamp) / 1000;
        return seconds <= NotificationUtil.HeadsUpReturnLimitSeconds;
    }

    /**
     * Below API 23 the overlay permission is granted at install, so true is returned without a
     * check.
     */
    public static boolean checkPopupWindowPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(appActivity);
        }
        return true;
    }

    /**
     * Only MODE_ALLOWED counts; MODE_DEFAULT, MODE_IGNORED and MODE_ERRORED are all treated as no
     * access.
     */
    public static boolean checkUsageStatsPermission() {
        AppOpsManager appOps = (AppOpsManager) appActivity.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), appActivity.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * Finds the game's process by a name equal to the package name; a null list or no match gives
     * false, and only IMPORTANCE_FOREGROUND counts as in front.
     */
    public static boolean checkIsInForeGround() {
        ActivityManager activityManager = (ActivityManager) appActivity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(appActivity.getPackageName())) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    public static boolean isScreenOn() {
        PowerManager powerManager = (PowerManager) appActivity.getSystemService(Context.POWER_SERVICE);
        return powerManager.isInteractive();
    }

    /**
     * Returns true (the phone is idle) unless the usage events of the last seconds show another
     * package come to the foreground after the game.
     */
    public static boolean handleQueryUsageStats(int seconds) {
        UsageStatsManager usageStatsManager = (UsageStatsManager) appActivity.getSystemService(Context.USAGE_STATS_SERVICE);
        long endTime = System.currentTimeMillis();
        // The long multiplication keeps a large seconds value from overflowing int milliseconds.
        UsageEvents events = usageStatsManager.queryEvents(endTime - seconds * 1000L, endTime);
        String lastForegroundPackage = null;
        // One Event object is refilled by each getNextEvent instead of allocating one per event.
        UsageEvents.Event event = new UsageEvents.Event();
        while (events.hasNextEvent()) {
            events.getNextEvent(event);
            // Events come in time order, so the last MOVE_TO_FOREGROUND wins: game then browser
            // gives false, browser then game gives true, and no event at all gives true.
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                lastForegroundPackage = event.getPackageName();
            }
        }
        Log.d(TAG, "handleQueryUsageStats lastForegroundPackage = " + lastForegroundPackage);
        return lastForegroundPackage == null || lastForegroundPackage.equals(appActivity.getPackageName());
    }

    public static String getMobileType() {
        return Build.MANUFACTURER;
    }

    public static void startVibrate(int seconds) {
        Vibrator vibrator = (Vibrator) appActivity.getSystemService(Context.VIBRATOR_SERVICE);
        // The argument is in seconds; the vibrator takes milliseconds, so 3 becomes 3000.
        vibrator.vibrate(seconds * 1000L);
    }

    /**
     * Starts the training timer: a countdown for type 2, a count-up for type 3, shown in the
     * service's ongoing notification built from the NotifyObject JSON.
     */
    public static void startTrainTimer(int cdTime, String contentDesc, String notificationData, boolean noQueryUsage) {
        Log.d(TAG, "startTrainTimer cdTime = " + cdTime + ", notificationData = " + notificationData);
        // The parsed NotifyObject travels in the intent as a Serializable extra.
        NotifyObject obj = JSON.parseObject(notificationData, NotifyObject.class);

        Intent intent = new Intent(appActivity, TrainTimerService.class);
        intent.putExtra("KEY_TIMER_CD_TIME", cdTime);
        intent.putExtra("KEY_TIMER_CONTENT_DESC", contentDesc);
        intent.putExtra("KEY_TIMER_NO_QUERY_USAGE", noQueryUsage);
        intent.putExtra("KEY_TIMER_OBJ", obj);
        if (myService != null) {
            // onBind runs once per binding, so a bound service takes the new timer directly.
            myService.initNotification(intent);
        } else {
            // BIND_AUTO_CREATE creates the service if needed; myService stays null until
            // onServiceConnected runs, so a second call before then takes this branch again.
            appActivity.bindService(intent, trainTimerConnection, Context.BIND_AUTO_CREATE);
        }
    }

    public static void setPopupWindowInfo(String btnDesc, String desc, String successWord, String failWord) {
        popupWindowBtnDesc = btnDesc;
        popupWindowDesc = desc;
        popupWindowSuccessWord = successWord;
        popupWindowFailWord = failWord;
    }
}
