/*
 * Builds, posts, schedules and cancels the game's Android notifications. Each notice is keyed by
 * one of a few integer IDs, and that ID is also its PendingIntent request code, alarm ID and
 * channel-ID suffix. Callers pass a NotifyObject: initNotify shows it at once, notifyByAlarm
 * schedules it through AlarmTimerUtil under "TIMER_ACTION", and notifyByAlarmByReceiver shows a
 * given object now; both display paths go through notifyMsg, which picks a builder path by API
 * level and ID. Shared static state ties the calls together: notifyObjectMap holds the live
 * objects, the two cached builders let updateNotification rewrite text after initCdNotification,
 * and headsUpNotifyTime gates the single heads-up notice and its 20-second check. The largest
 * alarm ID is kept in SharedPreferences so clearAllNotifyMsg can cancel every alarm up to it.
 */
package com.cocos.game.notification;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.cocos.game.AppActivity;
import com.cocos.game.Utils;
import com.shikudo.civilization.google.R;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 通知管理
 */
public class NotificationUtil {

    // 通知及渠道 id
    public static final int TRAINING_HIDE_TIPS_ID = 1;
    /**
     * IDs 2 and 3 post ongoing, non-auto-cancel notices, and they are the only IDs whose clearing
     * also stops Utils.myService's foreground service.
     */
    public static final int TRAINING_COUNTDOWN_TIPS_ID = 2;
    public static final int TRAINING_TIMING_TIPS_ID = 3;
    /**
     * ID 4 shares the success path with 1001 and 1002: auto-cancel, a green light, and a reminder
     * effect chosen by remindType.
     */
    public static final int TRAINING_SUCCESS_TIPS_ID = 4;
    /** 需要弹窗展示 */
    public static final int TRAINING_HEADSUP_TIPS_ID = 110;

    /**
     * These IDs sit above 1000, so once one is scheduled KEY_MAX_ALARM_ID becomes at least 1001,
     * and clearAllNotifyMsg then issues 1001 or 1002 alarm cancels, one per integer from 1.
     */
    public static final int CAT_LUNCH_TIPS_ID = 1001;
    public static final int CAT_DINNER_TIPS_ID = 1002;

    /**
     * Shared by playSound; null means no player exists, and the completion listener or an error
     * puts it back to null.
     */
    private static MediaPlayer mediaPlayer;

    /**
     * Read from NotifyObject.remindType and switched on in handleSuccessNotifyEffect: 2 plays the
     * raw remind sound, 3 vibrates, 4 does both, and 1 or any other value does nothing. On Android
     * O+ the value also becomes part of the success channel ID.
     */
    public static final int RemindType_None = 1, RemindType_Ringtone = 2, RemindType_Vibrate = 3, RemindType_RAndV = 4;
    /**
     * Holds the remindType of the last success-type notice built; every path that sets it calls
     * handleSuccessNotifyEffect with it right after.
     */
    public static int remindType = RemindType_None;
    /** headsUp 通知发出的时间 */
    public static long headsUpNotifyTime = 0L;
    /** 20s 内判断 是否有使用 其他的应用 */
    public static final int HeadsUpReturnLimitSeconds = 20;

    /** 要 headsUp的 notifyObject */
    public static NotifyObject headsUpNotifyObject = null;

    /** 存储 通知 */
    public static Map<Integer, NotifyObject> notifyObjectMap;

    /**
     * getNotificationManager reads this cache but does not assign it; onDestroy clears it.
     */
    public static NotificationManager mNotificationManager;

    private static final String TAG = "NotificationUtil";

    /**
     * Permission name as a plain string, checked and requested only on API 33 (TIRAMISU) and up.
     */
    public static final String POST_NOTIFICATIONS = "android.permission.POST_NOTIFICATIONS";

    /**
     * Compat builder cached by initCdNotification on API 23–25. initCdNotification leaves at most
     * one of the two builder caches non-null, and updateNotification prefers mNotificationBuilder
     * when both are set.
     */
    private static NotificationCompat.Builder mBuilder;

    /**
     * Framework builder cached by initCdNotification on API 26+ and below API 23.
     */
    private static Notification.Builder mNotificationBuilder;

    /**
     * 检查 android 13+, HeadsUp 弹窗权限
     */
    public static boolean checkAndroid13NotificationAuth() {
        // Below API 33 there is no runtime grant for this permission, so the method returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Any result other than PERMISSION_DENIED counts as granted.
            return ContextCompat.checkSelfPermission(Utils.appActivity, POST_NOTIFICATIONS) != PackageManager.PERMISSION_DENIED;
        }
        return true;
    }

    /**
     * Reports whether the heads-up timestamp is at most 20 whole seconds old, then resets it. An
     * unset timestamp (0) returns true and stays 0.
     */
    public static boolean checkHeadsUpAlarmSuccess() {
        if (headsUpNotifyTime == 0) {
            return true;
        }

        long difference = System.currentTimeMillis() - headsUpNotifyTime;
        // Integer division truncates: 20,999 ms gives 20 s and passes, while 21,000 ms gives 21 s
        // and fails.
        long seconds = difference / 1000;
        boolean result = seconds <= HeadsUpReturnLimitSeconds;
        Log.d(TAG, "checkHeadsUpAlarmSuccess result = " + result);
        // The reset happens on every non-zero path, so a second call returns true until
        // notifyHeadsUpUseOtherApp stamps a new time.
        headsUpNotifyTime = 0;
        return result;
    }

    /**
     * 获取权限
     */
    public static void requestNotificationPermission() {
        // 13及以上才需要处理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Only PERMISSION_DENIED triggers a request; an existing grant only logs.
            int perResult = ContextCompat.checkSelfPermission(Utils.appActivity, POST_NOTIFICATIONS);
            // 检查权限
            if (perResult == PackageManager.PERMISSION_DENIED) {
                Log.d(TAG, "requestNotificationPermission no auth, request");
                // 没有授权过
                if (!ActivityCompat.shouldShowRequestPermissionRationale(Utils.appActivity, POST_NOTIFICATIONS)) {
                    Log.d(TAG, "requestNotificationPermission no auth, not shouldShowRequestPermissionRationale");
                    // Both branches ask with request code 101, so the activity's
                    // onRequestPermissionsResult has to look for 101 to see the answer.
                    Utils.appActivity.requestPermissions(new String[]{POST_NOTIFICATIONS}, 101);
                } else {
                    Log.d(TAG, "requestNotificationPermission no auth, shouldShowRequestPermissionRationale");
                    ActivityCompat.requestPermissions(Utils.appActivity, new String[]{POST_NOTIFICATIONS}, 101);
                }
            } else {
                // 已经授权
                Log.d(TAG, "requestNotificationPermission have auth");
            }
        }
    }

    /** headsUp 在手机处于游戏之外的处理 */
    public static void notifyHeadsUpUseOtherApp() {
        // The whole heads-up flow runs only on API 29 (Q) and up; on lower versions the method
        // does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The timestamp works as a once-only latch. It is set before the object checks below,
            // so even a missing or non-heads-up object blocks later calls until
            // checkHeadsUpAlarmSuccess or cancelHeadsUpUseOtherApp resets it.
            if (headsUpNotifyTime == 0) {
                // 设置通知时间
                headsUpNotifyTime = System.currentTimeMillis();
                Log.d(TAG, "headsUpNotifyTime = " + headsUpNotifyTime);
            } else {
                // 已经通知了
                return;
            }

            // Only an object whose type is 110, as initHeadsUpNotifyParams copies it from the
            // JSON, gets posted.
            if (headsUpNotifyObject == null
                    || headsUpNotifyObject.type != TRAINING_HEADSUP_TIPS_ID) {
                return;
            }

            AppActivity context = Utils.appActivity;
            // 设置 跳转
            Intent intent = new Intent(context, headsUpNotifyObject.activityClass);
            // param rides along as the "param" extra only when it has non-blank text;
            // initHeadsUpNotifyParams sets it to an empty string, so that object adds no extra.
            if (headsUpNotifyObject.param != null && headsUpNotifyObject.param.trim().length() > 0) {
                intent.putExtra("param", headsUpNotifyObject.param);
            }
            PendingIntent pendingIntent;
            // From API 31 (S) a PendingIntent must declare its mutability, hence FLAG_IMMUTABLE.
            // FLAG_UPDATE_CURRENT makes a later intent with the same request code (the type)
            // replace the stored extras.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(context, headsUpNotifyObject.type,
                        intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                pendingIntent = PendingIntent.getActivity(context, headsUpNotifyObject.type,
                        intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Notification notification = null;
                NotificationManager notifiManager = getNotificationManager();
                if (notifiManager == null) {
                    Log.e(TAG, "notifyHeadsUpUseOtherApp NotificationManager err");
                    return;
                }

                // The channel ID is "my_channel_" plus the type, so type 110 gives
                // "my_channel_110". The channel helpers below use the "my_channel_0" prefix, which
                // gives "my_channel_0110" for the same ID, a different channel.
                String channelID = "my_channel_" + headsUpNotifyObject.type;
                Notification.Builder notificationBuilder = new Notification.Builder(context, channelID);
                // A blank channelName falls back to the channel ID as the visible name.
                String channelName = headsUpNotifyObject.channelName.isEmpty() ? channelID : headsUpNotifyObject.channelName;
                // IMPORTANCE_HIGH is the level at which Android may show the notice as a pop-up
                // over other apps.
                NotificationChannel notificationChannel = new NotificationChannel(channelID, channelName, NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.enableLights(true);//开启指示灯
                notificationChannel.setLightColor(Color.RED);//指示灯颜色
                notificationChannel.enableVibration(true);
                // The pattern alternates off and on times in ms: wait 1000, vibrate 1000, pause
                // 2000, vibrate 50.
                notificationChannel.setVibrationPattern(new long[]{1000, 1000, 2000, 50});
                //铃声
                Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
                notificationChannel.setSound(soundUri, audioAttributes);
                // Registering a channel whose ID already exists does not replace its sound, light
                // or vibration settings.
                notifiManager.createNotificationChannel(notificationChannel);

                // Ongoing and not auto-cancelled, so the notice stays until
                // cancelHeadsUpUseOtherApp cancels ID 110.
                notificationBuilder.setAutoCancel(false)                        //点击后是否清除
                        .setContentIntent(pendingIntent)                        //设置跳转
                        .setContentTitle(headsUpNotifyObject.title)             //设置标题
                        .setContentText(headsUpNotifyObject.content)            //设置消息内容
                        .setOngoing(true)                                       //常驻通知
                        .setSmallIcon(R.drawable.ic_stat_name) //小图标 注意小图标透明
                        .setWhen(System.currentTimeMillis());
                if (headsUpNotifyObject.subText != null && headsUpNotifyObject.subText.trim().length() > 0) {
                    notificationBuilder.setSubText(headsUpNotifyObject.subText);
                }
                notification = notificationBuilder.build();

                Log.d(TAG, "notifyMsg notification = " + notification);
                if (notification != null) {
                    // Posted with the type as notification ID, which lets cancelHeadsUpUseOtherApp
                    // remove it by TRAINING_HEADSUP_TIPS_ID.
                    notifiManager.notify(headsUpNotifyObject.type, notification);
                }
            }
        }
    }

    /** 在情况是不是可以清除掉通知 */
    public static void cancelHeadsUpUseOtherApp() {
        // Cancels the heads-up notice and drops its map entry. Afterwards headsUpNotifyTime is 0
        // on every path, because checkHeadsUpAlarmSuccess already resets any non-zero time, so the
        // next notifyHeadsUpUseOtherApp call can post again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // 取消已经弹出的通知
            NotificationUtil.clearNotifyMsgById(TRAINING_HEADSUP_TIPS_ID);
            boolean headsUpResult = checkHeadsUpAlarmSuccess();
            if (headsUpResult) {
                headsUpNotifyTime = 0;
            }
        }
    }

    /**
     * Registers obj under its type, replacing any earlier object of that type, and shows it at
     * once. alertId is set to the type, so the notification ID, PendingIntent request code and
     * stored alarm ID all match.
     */
    public static void initNotify(Context context, NotifyObject obj) {
        if (notifyObjectMap == null) {
            notifyObjectMap = new HashMap<>();
        }
        if (notifyObjectMap.containsKey(obj.type)) {
            notifyObjectMap.remove(obj.type);
        }
        notifyObjectMap.put(obj.type, obj);

        obj.alertId = obj.type;
        // The current time passes notifyMsg's firstTime > 0 guard; the value is not used as the
        // notice's display time.
        long firstTime = System.currentTimeMillis();
        notifyMsg(context, obj, obj.alertId, firstTime);
        // This preference file and key are shared with notifyByAlarm and clearAllNotifyMsg.
        SharedPreferences sharedPreferences = context.getSharedPreferences("SHARE_PREFERENCE_NOTIFICATION", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Stores the largest ID so far. clearAllNotifyMsg later cancels alarm IDs 1 through it.
        editor.putInt("KEY_MAX_ALARM_ID", Math.max(sharedPreferences.getInt("KEY_MAX_ALARM_ID", 0), obj.alertId));
        // commit writes synchronously, so the ID is on disk before the method returns.
        editor.commit();
    }

    /**
     * Parses JSON into a NotifyObject and copies only type, title, subText, content and
     * channelName into a fresh headsUpNotifyObject; other parsed fields are dropped. Nothing is
     * posted here, because notifyHeadsUpUseOtherApp reads this object later.
     */
    public static void initHeadsUpNotifyParams(String notificationData) {
        Log.d(TAG, "initHeadsUpNotifyParams notifyParams = " + notificationData);
        NotifyObject obj = JSON.parseObject(notificationData, NotifyObject.class);
        long currentTime = System.currentTimeMillis();

        headsUpNotifyObject = new NotifyObject();
        headsUpNotifyObject.type = obj.type;
        headsUpNotifyObject.title = obj.title;
        headsUpNotifyObject.subText = obj.subText;
        headsUpNotifyObject.content = obj.content;
        // delaySeconds is scaled to milliseconds and added to now: a value of 30 gives now +
        // 30,000 ms.
        headsUpNotifyObject.firstTime = currentTime + obj.delaySeconds * 1000;
        // The tap target is fixed to AppActivity and param is empty, so the heads-up intent
        // carries no extra.
        headsUpNotifyObject.activityClass = AppActivity.class;
        headsUpNotifyObject.param = "";
        headsUpNotifyObject.channelName = obj.channelName;

        Log.d(TAG, "initHeadsUpNotifyParams obj = " + headsUpNotifyObject);
    }

    /**
     * Registers obj under its type like initNotify, but schedules it instead of showing it. With
     * an empty times list firstTime is used. Otherwise every positive entry in times gets its own
     * alarm request, all under the same ID (the type), and firstTime is ignored.
     */
    public static void notifyByAlarm(Context context, NotifyObject obj) {
        if (notifyObjectMap == null) {
            notifyObjectMap = new HashMap<>();
        }
        if (notifyObjectMap.containsKey(obj.type)) {
            notifyObjectMap.remove(obj.type);
        }
        notifyObjectMap.put(obj.type, obj);
        // alertId is set before setAlertTimerNotify packs the object into the alarm data.
        obj.alertId = obj.type;
        if (obj.times.size() <= 0) {
            // A non-positive firstTime schedules nothing, yet the object stays in the map and the
            // ID is still recorded below.
            if (obj.firstTime > 0) {
                setAlertTimerNotify(obj, obj.firstTime, obj.alertId, context);
            }
        } else {
            for (long firstTime : obj.times) {
                if (firstTime > 0) {
                    setAlertTimerNotify(obj, firstTime, obj.alertId, context);
                }
            }
        }
        // The ID is kept in preferences, unlike the in-memory map, so clearAllNotifyMsg can find
        // it after the map is gone.
        SharedPreferences sharedPreferences = context.getSharedPreferences("SHARE_PREFERENCE_NOTIFICATION", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("KEY_MAX_ALARM_ID", Math.max(sharedPreferences.getInt("KEY_MAX_ALARM_ID", 0), obj.alertId));
        editor.commit();
    }

    /**
     * Shows obj now under its own alertId without touching notifyObjectMap; a null context or obj
     * does nothing.
     */
    public static void notifyByAlarmByReceiver(Context context, NotifyObject obj) {
        if (context == null || obj == null) {
            return;
        }
        notifyMsg(context, obj, obj.alertId, System.currentTimeMillis());
    }

    /**
     * Returns null when no object was ever stored or none has that ID; the clear methods remove
     * entries.
     */
    public static NotifyObject getNotifyObject(int id) {
        if (notifyObjectMap == null) {
            return null;
        }
        return notifyObjectMap.get(id);
    }

    /**
     * Renames the training channels from one semicolon-separated string. The i-th name goes to the
     * i-th ID in the fixed order 1, 2, 3, 4, 110, so "A;B" renames channels 1 and 2 and leaves the
     * rest alone. Does nothing below API 26 or without an activity.
     */
    public static void updateAllChannelInfo(String params) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        AppActivity context = Utils.appActivity;
        if (context == null) {
            Log.e(TAG, "updateAllChannelInfo context null");
            return;
        }

        int[] channelIdArr = new int[]{
                TRAINING_HIDE_TIPS_ID,
                TRAINING_COUNTDOWN_TIPS_ID,
                TRAINING_TIMING_TIPS_ID,
                TRAINING_SUCCESS_TIPS_ID,
                TRAINING_HEADSUP_TIPS_ID
        };
        // String.split drops trailing empty strings, so "A;B;" yields two names, while "A;;C"
        // passes an empty name for ID 2.
        String[] channelDataArr = params.split(";");
        NotificationManager notificationManager = getNotificationManager();
        if (notificationManager == null) {
            Log.e(TAG, "updateAllChannelInfo NotificationManager null");
            return;
        }

        int channelCount = channelDataArr.length;
        for (int i = 0; i < channelCount; i++) {
            String channelName =  channelDataArr[i];
            int channelId = channelIdArr[i];
            updateChannelInfo(channelName, channelId, notificationManager);
        }
    }

    /**
     * 区分渠道 设置渠道信息
     * @param channelName  渠道名称
     * @param channelId    渠道id
     */
    private static void updateChannelInfo(String channelName, int channelId, NotificationManager notificationManager) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        // 渠道 1 只提示
        if (channelId == TRAINING_HIDE_TIPS_ID) {
            // 设置 渠道 信息
            updateNoticeChannelInfo(channelName, channelId, notificationManager);
        } else if (channelId == TRAINING_COUNTDOWN_TIPS_ID
                || channelId == TRAINING_TIMING_TIPS_ID) {
            // 设置 渠道 信息
            updateStartFocusChannelInfo(channelName, channelId, notificationManager);
            // IDs 2 and 3 go through two helpers that build the same "my_channel_0" + ID channel:
            // first at low importance, then at high importance with a red light and vibration.
            updateFocusPopupChannelInfo(channelName, channelId, notificationManager);
        } else if (channelId == TRAINING_SUCCESS_TIPS_ID
                || channelId == CAT_LUNCH_TIPS_ID
                || channelId == CAT_DINNER_TIPS_ID) {
            // 设置 渠道 信息
            updateSuccessFocusChannelInfo(channelName, channelId, notificationManager);
            // Success IDs go through three helpers, all on one channel ID, such as "my_channel_04"
            // for ID 4.
            updateStartFocusChannelInfo(channelName, channelId, notificationManager);
            updateFocusPopupChannelInfo(channelName, channelId, notificationManager);
        } else if (channelId == TRAINING_HEADSUP_TIPS_ID) {
            // 弹窗 + 提醒
            updateFocusPopupChannelInfo(channelName, channelId, notificationManager);
        }
    }

    /**
     * Opens the system notification settings for this app. If the first startActivity throws, for
     * example because no activity matches, it opens the app's details screen instead.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void enableNotification(Context context) {
        try {
            Intent localIntent = new Intent();
            //直接跳转到应用通知设置的代码：
            localIntent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            localIntent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
            localIntent.putExtra("android.provider.extra.CHANNEL_ID", context.getApplicationInfo().uid);
            localIntent.putExtra("app_package", context.getPackageName());
            localIntent.putExtra("app_uid", context.getApplicationInfo().uid);
            context.startActivity(localIntent);
        } catch (Exception e) {
            e.printStackTrace();
            //只能打开到自己程序的设置页
            Intent localIntent = new Intent();
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
            context.startActivity(localIntent);
        }
    }

    //用比较低的sdk实现通知栏适配，仅从通知栏应用
    public static Notification.Builder getLowVersionNotificationBuilder(Context context, NotifyObject obj, int notId, PendingIntent pendingIntent) {
        // Pre-channel builder for the same ID groups as notifyMsg. It returns null for any other
        // ID and when offNotify is true. On this path the light, and for ID 1 also the sound and
        // vibration, are set on the notice itself.
        Notification.Builder mBuilder = new Notification.Builder(context);
        if (notId == TRAINING_HIDE_TIPS_ID) {
            mBuilder.setAutoCancel(true) //点击后是否清除
                    .setContentIntent(pendingIntent) //设置跳转
                    .setContentTitle(obj.title) //设置标题
                    .setContentText(obj.content) //设置消息内容
                    .setOngoing(false) //常驻通知
                    .setSmallIcon(R.drawable.ic_stat_name) //小图标
                    .setWhen(System.currentTimeMillis())
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400}) //设置震动
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)) //设置铃声
                    .setLights(Color.GREEN, 3000, 3000); //设置闪光
        } else if (notId == TRAINING_COUNTDOWN_TIPS_ID || notId == TRAINING_TIMING_TIPS_ID) {
            mBuilder.setAutoCancel(false) //点击后是否清除
                    .setContentIntent(pendingIntent) //设置跳转
                    .setContentTitle(obj.title) //设置标题
                    .setContentText(obj.content) //设置消息内容
                    .setOngoing(true) //常驻通知
                    .setSmallIcon(R.drawable.ic_stat_name) //小图标
                    .setWhen(System.currentTimeMillis());

        } else if (notId == TRAINING_SUCCESS_TIPS_ID
                || notId == CAT_LUNCH_TIPS_ID
                || notId == CAT_DINNER_TIPS_ID) {
            mBuilder.setAutoCancel(true) //点击后是否清除
                    .setContentIntent(pendingIntent) //设置跳转
                    .setContentTitle(obj.title) //设置标题
                    .setContentText(obj.content) //设置消息内容
                    .setOngoing(false) //常驻通知
                    .setSmallIcon(R.drawable.ic_stat_name) //小图标
                    .setWhen(System.currentTimeMillis())
                    .setLights(Color.GREEN, 3000, 3000); //设置闪光
            //提醒效果
            remindType = obj.remindType;
            // The reminder effect runs before the offNotify check below, so a success object with
            // offNotify set still vibrates or plays its sound even though null is returned.
            handleSuccessNotifyEffect(remindType);
        } else {
            return null;
        }

        // offNotify is a Boolean, and null counts as false.
        if (obj.offNotify != null && obj.offNotify) {
            return null;
        }
        if (obj.subText != null && obj.subText.trim().length() > 0) {
            mBuilder.setSubText(obj.subText);
        }
        return mBuilder;
    }
    /**
     * Registers the needed channel each time it runs and returns a builder bound to it. It returns
     * null for an unknown ID, a missing manager, or a success-type object with offNotify set.
     * Unlike notifyMsg, it neither builds nor posts.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static Notification.Builder getAndroidONotificationBuilder(Context context, NotifyObject obj, int notId, PendingIntent pendingIntent) {
        NotificationManager notifiManager = getNotificationManager();
        if (notifiManager == null) {
            Log.e(TAG, "getNotificationBuilder mNotifyMgr null");
            return null;
        }

        Notification.Builder mBuilder = null;
        Log.d(TAG, "notifyMsg nid = " + notId);
        if (notId == TRAINING_HIDE_TIPS_ID) {
            // Channel IDs come from "my_channel_0" + ID. ID 1 gives "my_channel_01", the same ID
            // updateNoticeChannelInfo uses, so a rename there applies to this channel.
            String channelID = "my_channel_0" + notId;
            mBuilder = new Notification.Builder(context, channelID);
            String channelName = obj.channelName.isEmpty() ? channelID : obj.channelName;
            //创建 NotificationChannel
            NotificationChannel notificationChannel = new NotificationChannel(channelID, channelName, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.enableLights(true);//开启指示灯
            notificationChannel.setLightColor(Color.GREEN);//指示灯颜色
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            //铃声
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            notificationChannel.setSound(soundUri, audioAttributes);
            notifiManager.createNotificationChannel(notificationChannel);//注册 NotificationChannel
            mBuilder.setAutoCancel(true) //点击后是否清除
                    .setContentIntent(pendingIntent) //设置跳转
                    .setContentTitle(obj.title) //设置标题
                    .setContentText(obj.content) //设置消息内容
                    .setOngoing(false) //常驻通知
                    .setSmallIcon(R.drawable.ic_stat_name) //小图标
                    .setWhen(System.currentTimeMillis());
        } else if (notId == TRAINING_COUNTDOWN_TIPS_ID || notId == TRAINING_TIMING_TIPS_ID) {
            String channelID = "my_channel_0" + notId;
            mBuilder = new Notification.Builder(context, channelID);
            String channelName = obj.channelName.isEmpty() ? channelID : obj.channelName;
            //创建 NotificationChannel
            NotificationChannel notificationChannel = new NotificationChannel(channelID, channelName, NotificationManager.IMPORTANCE_LOW);
            notifiManager.createNotificationChannel(notificationChannel);//注册 NotificationChannel
            mBuilder.setAutoCancel(false) //点击后是否清除
                    .setContentIntent(pendingIntent) //设置跳转
                    .setContentTitle(obj.title) //设置标题
                    .setContentText(obj.content) //设置消息内容
                    .setOngoing(true) //常驻通知
                    .setSmallIcon(R.drawable.ic_stat_name) //小图标
                    .setWhen(System.currentTimeMillis());
        } else if (notId == TRAINING_SUCCESS_TIPS_ID || notId == TRAINING_HEADSUP_TIPS_ID
                || notId == CAT_LUNCH_TIPS_ID
                || notId == CAT_DINNER_TIPS_ID) {
            // The success channel ID also takes remindType: ID 4 with remindType 2 gives
            // "my_channel_042". Each reminder type therefore gets its own channel, separate from
            // the "my_channel_04" that updateSuccessFocusChannelInfo names.
            String channelID = "my_channel_0" + notId + obj.remindType;
            mBuilder = new Notification.Builder(context, channelID);
            String channelName = obj.channelName.isEmpty() ? channelID : obj.channelName;

            //创建 NotificationChannel
            NotificationChannel notificationChannel = new NotificationChannel(channelID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.enableLights(true);//开启指示灯
            notificationChannel.setLightColor(Color.GREEN);//指示灯颜色
            Log.d(TAG, "notifyMsg obj.remindType = " + obj.remindType);
            remindType = obj.remindType;
            // The effect plays while the builder is being prepared, so initCdNotification triggers
            // it again each time it rebuilds a success notice. updateNotification reuses the
            // cached builder and does not trigger it.
            handleSuccessNotifyEffect(remindType);
            // Returning here skips the channel registration as well as the builder.
            if (obj.offNotify != null && obj.offNotify) {
                return null;
            }
            notifiManager.createNotificationChannel(notificationChannel);//注册 NotificationChannel
            mBuilder.setAutoCancel(true) //点击后是否清除
                    .setContentIntent(pendingIntent) //设置跳转
                    .setContentTitle(obj.title) //设置标题
                    .setContentText(obj.content) //设置消息内容
                    .setOngoing(false) //常驻通知
                    .setSmallIcon(R.drawable.ic_stat_name) //小图标
                    .setWhen(System.currentTimeMillis());
        } else {
            return null;
        }

        if (obj.subText != null && obj.subText.trim().length() > 0) {
            mBuilder.setSubText(obj.subText);
        }
        return mBuilder;
    }

    /**
     * Compat builder for API 23–25, used by initCdNotification. The channel ID it receives has no
     * effect before API 26. ID 110 is not among the handled IDs, so it gets null.
     */
    public static NotificationCompat.Builder getAndroidMNotificationBuilder(Context context, NotifyObject obj, int notId, PendingIntent pendingIntent) {
        NotificationCompat.Builder mBuilder = null;

        mBuilder = new NotificationCompat.Builder(context, "my_channel_0" + notId);
        if (notId == TRAINING_HIDE_TIPS_ID) {
            mBuilder.setContentTitle(obj.title) //设置标题
                    .setContentText(obj.content) //设置消息内容
                    .setSmallIcon(R.drawable.ic_stat_name) //小图标
                    .setContentIntent(pendingIntent) //设置跳转
                    .setAutoCancel(true) //点击后是否清除
                    .setOngoing(false) //常驻通知
                    .setWhen(System.currentTimeMillis()) //设置显示时间
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400}) //设置震动
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)) //设置铃声
                    .setLights(Color.GREEN, 3000, 3000); //设置闪光
        } else if (notId == TRAINING_COUNTDOWN_TIPS_ID || notId == TRAINING_TIMING_TIPS_ID) {
            mBuilder.setContentTitle(obj.title) //设置标题
                    .setContentText(obj.content) //设置消息内容
                    .setSmallIcon(R.drawable.ic_stat_name) //小图标
                    .setContentIntent(pendingIntent) //设置跳转
                    .setAutoCancel(false) //点击后是否清除
                    .setOngoing(true) //常驻通知
                    .setWhen(System.currentTimeMillis());
        } else if (notId == TRAINING_SUCCESS_TIPS_ID
                || notId == CAT_LUNCH_TIPS_ID
                || notId == CAT_DINNER_TIPS_ID) {
            mBuilder.setContentTitle(obj.title) //设置标题
                    .setContentText(obj.content) //设置消息内容
                    .setSmallIcon(R.drawable.ic_stat_name) //小图标
                    .setContentIntent(pendingIntent) //设置跳转
                    .setAutoCancel(true) //点击后是否清除
                    .setOngoing(false) //常驻通知
                    .setWhen(System.currentTimeMillis()) //设置显示时间
                    .setLights(Color.GREEN, 3000, 3000); //设置闪光
            //提醒效果
            remindType = obj.remindType;
            handleSuccessNotifyEffect(remindType);
        } else {
            return null;
        }

        if (obj.offNotify != null && obj.offNotify) {
            return null;
        }

        if (obj.subText != null && obj.subText.trim().length() > 0) {
            mBuilder.setSubText(obj.subText);
        }
        return mBuilder;
    }

    /**
     * Builds and posts one notice for obj under notId, choosing among three builder paths by API
     * level: 26+, 23–25 and 16–22. It returns quietly on null input, a missing manager or a
     * non-positive firstTime; firstTime is only checked, never used as the post time.
     */
    private static void notifyMsg(Context context, NotifyObject obj, int notId, long firstTime) {
        Log.d(TAG, "notifyMsg = " + obj);
        if (context == null || obj == null) {
            return;
        }
        NotificationManager notifiManager = getNotificationManager();
        if (notifiManager == null) {
            return;
        }


        if (firstTime <= 0) {
            return;
        }
        // The tap opens obj.activityClass, and param rides along as the "param" extra only when it
        // is non-blank.
        Intent intent = new Intent(context, obj.activityClass);
        if (obj.param != null && obj.param.trim().length() > 0) {
            intent.putExtra("param", obj.param);
        }
        String content = obj.content;
        PendingIntent pendingIntent = null;
        // Using notId as the request code means each ID reuses one PendingIntent slot, and
        // FLAG_UPDATE_CURRENT writes the newest extras into it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(context, notId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getActivity(context, notId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        Notification notification = null;
        // On 26+ each branch registers its channel before building. An ID outside the listed ones
        // leaves notification null, so nothing is posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelID;
            String channelName;
            NotificationChannel notificationChannel;
            Notification.Builder builder = null;
            Log.d(TAG, "notifyMsg nid = " + notId);
            if (notId == TRAINING_HIDE_TIPS_ID) {
                channelID = "my_channel_0" + notId;
                builder = new Notification.Builder(context, channelID);
                channelName = obj.channelName.isEmpty() ? channelID : obj.channelName;

                //创建 NotificationChannel
                notificationChannel = new NotificationChannel(channelID, channelName, NotificationManager.IMPORTANCE_LOW);
                notificationChannel.enableLights(true);//开启指示灯
                notificationChannel.setLightColor(Color.GREEN);//指示灯颜色
                notificationChannel.enableVibration(true);
                // In ms, off and on alternately: wait 100, vibrate 200, pause 300, vibrate 400,
                // and so on through all nine entries.
                notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                //铃声
                Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build();
                notificationChannel.setSound(soundUri, audioAttributes);
                notifiManager.createNotificationChannel(notificationChannel);//注册 NotificationChannel

                builder.setContentTitle(obj.title) //设置标题
                        .setContentText(obj.content) //设置消息内容
                        .setSmallIcon(R.drawable.ic_stat_name) //小图标
                        .setContentIntent(pendingIntent) //设置跳转
                        .setAutoCancel(true) //点击后是否清除
                        .setOngoing(false) //常驻通知
                        .setWhen(System.currentTimeMillis());
                if (obj.subText != null && obj.subText.trim().length() > 0) {
                    builder.setSubText(obj.subText);
                }
                notification = builder.build();
            } else if (notId == TRAINING_COUNTDOWN_TIPS_ID || notId == TRAINING_TIMING_TIPS_ID) {
                channelID = "my_channel_0" + notId;
                builder = new Notification.Builder(context, channelID);
                channelName = obj.channelName.isEmpty() ? channelID : obj.channelName;
                //创建 NotificationChannel
                notificationChannel = new NotificationChannel(channelID, channelName, NotificationManager.IMPORTANCE_LOW);
                notifiManager.createNotificationChannel(notificationChannel);//注册 NotificationChannel
                builder.setContentTitle(obj.title) //设置标题
                        .setContentText(obj.content) //设置消息内容
                        .setSmallIcon(R.drawable.ic_stat_name) //小图标
                        .setContentIntent(pendingIntent) //设置跳转
                        .setAutoCancel(false) //点击后是否清除
                        .setOngoing(true) //常驻通知
                        .setWhen(System.currentTimeMillis());
                if (obj.subText != null && obj.subText.trim().length() > 0) {
                    builder.setSubText(obj.subText);
                }
                notification = builder.build();
            } else if (notId == TRAINING_SUCCESS_TIPS_ID || notId == TRAINING_HEADSUP_TIPS_ID
                    || notId == CAT_LUNCH_TIPS_ID
                    || notId == CAT_DINNER_TIPS_ID) {
                // Same per-reminder channel scheme as getAndroidONotificationBuilder: ID 1001 with
                // remindType 4 gives "my_channel_010014".
                channelID = "my_channel_0" + notId + obj.remindType;
                builder = new Notification.Builder(context, channelID);
                channelName = obj.channelName.isEmpty() ? channelID : obj.channelName;

                //创建 NotificationChannel
                notificationChannel = new NotificationChannel(channelID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.enableLights(true);//开启指示灯
                notificationChannel.setLightColor(Color.GREEN);//指示灯颜色
                Log.d(TAG, "notifyMsg obj.remindType = " + obj.remindType);
                remindType = obj.remindType;
                // The vibration or sound for remindType fires before the offNotify check, so an
                // object with offNotify true gets the effect but no notice.
                handleSuccessNotifyEffect(remindType);
                if (obj.offNotify != null && obj.offNotify) {
                    return;
                }
                notifiManager.createNotificationChannel(notificationChannel);//注册 NotificationChannel
                builder.setAutoCancel(true)                             //点击后是否清除
                        .setContentIntent(pendingIntent)                //设置跳转
                        .setContentTitle(obj.title)                     //设置标题
                        .setContentText(obj.content)                    //设置消息内容
                        .setOngoing(false)                              //常驻通知
                        .setSmallIcon(R.drawable.ic_stat_name) //小图标
                        .setWhen(System.currentTimeMillis());
                if (obj.subText != null && obj.subText.trim().length() > 0) {
                    builder.setSubText(obj.subText);
                }
                notification = builder.build();
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NotificationCompat.Builder mBuilder = null;

            mBuilder = new NotificationCompat.Builder(context, "my_channel_0" + notId);
            if (notId == TRAINING_HIDE_TIPS_ID) {
                mBuilder.setContentTitle(obj.title) //设置标题
                        .setContentText(content) //设置消息内容
                        .setSmallIcon(R.drawable.ic_stat_name) //小图标
                        .setContentIntent(pendingIntent) //设置跳转
                        .setAutoCancel(true) //点击后是否清除
                        .setOngoing(false) //常驻通知
                        .setWhen(System.currentTimeMillis()) //设置显示时间
                        .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400}) //设置震动
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)) //设置铃声
                        .setLights(Color.GREEN, 3000, 3000); //设置闪光
            } else if (notId == TRAINING_COUNTDOWN_TIPS_ID || notId == TRAINING_TIMING_TIPS_ID) {
                mBuilder.setContentTitle(obj.title) //设置标题
                        .setContentText(content) //设置消息内容
                        .setSmallIcon(R.drawable.ic_stat_name) //小图标
                        .setContentIntent(pendingIntent) //设置跳转
                        .setAutoCancel(false) //点击后是否清除
                        .setOngoing(true) //常驻通知
                        .setWhen(System.currentTimeMillis());
            } else if (notId == TRAINING_SUCCESS_TIPS_ID
                    || notId == CAT_LUNCH_TIPS_ID
                    || notId == CAT_DINNER_TIPS_ID) {
                mBuilder.setContentTitle(obj.title) //设置标题
                        .setContentText(content) //设置消息内容
                        .setSmallIcon(R.drawable.ic_stat_name) //小图标
                        .setContentIntent(pendingIntent) //设置跳转
                        .setAutoCancel(true) //点击后是否清除
                        .setOngoing(false) //常驻通知
                        .setWhen(System.currentTimeMillis()) //设置显示时间
                        .setLights(Color.GREEN, 3000, 3000); //设置闪光
                //提醒效果
                remindType = obj.remindType;
                handleSuccessNotifyEffect(remindType);
            }

            // On this path offNotify, when true, stops the post for every listed ID, after any
            // reminder effect has already run.
            if (obj.offNotify != null && obj.offNotify) {
                return;
            }

            if (obj.subText != null && obj.subText.trim().length() > 0) {
                mBuilder.setSubText(obj.subText);
            }
            notification = mBuilder.build();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN  // 16
                && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) { // 22
            // The API 16–22 path mirrors the 23–25 one using the framework builder. Below API 16
            // no branch runs, notification stays null and nothing is posted.
            Notification.Builder mBuilder = new Notification.Builder(context);
            if (notId == TRAINING_HIDE_TIPS_ID) {
                mBuilder.setAutoCancel(true) //点击后是否清除
                        .setContentIntent(pendingIntent) //设置跳转
                        .setContentTitle(obj.title) //设置标题
                        .setContentText(content) //设置消息内容
                        .setOngoing(false) //常驻通知
                        .setSmallIcon(R.drawable.ic_stat_name) //小图标
                        .setWhen(System.currentTimeMillis())
                        .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400}) //设置震动
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)) //设置铃声
                        .setLights(Color.GREEN, 3000, 3000); //设置闪光
            } else if (notId == TRAINING_COUNTDOWN_TIPS_ID || notId == TRAINING_TIMING_TIPS_ID) {
                mBuilder.setAutoCancel(false) //点击后是否清除
                        .setContentIntent(pendingIntent) //设置跳转
                        .setContentTitle(obj.title) //设置标题
                        .setContentText(content) //设置消息内容
                        .setOngoing(true) //常驻通知
                        .setSmallIcon(R.drawable.ic_stat_name) //小图标
                        .setWhen(System.currentTimeMillis());
            } else if (notId == TRAINING_SUCCESS_TIPS_ID
                    || notId == CAT_LUNCH_TIPS_ID
                    || notId == CAT_DINNER_TIPS_ID) {
                mBuilder.setAutoCancel(true) //点击后是否清除
                        .setContentIntent(pendingIntent) //设置跳转
                        .setContentTitle(obj.title) //设置标题
                        .setContentText(content) //设置消息内容
                        .setOngoing(false) //常驻通知
                        .setSmallIcon(R.drawable.ic_stat_name) //小图标
                        .setWhen(System.currentTimeMillis())
                        .setLights(Color.GREEN, 3000, 3000); //设置闪光
                //提醒效果
                remindType = obj.remindType;
                handleSuccessNotifyEffect(remindType);
            }

            if (obj.offNotify != null && obj.offNotify) {
                return;
            }

            if (obj.subText != null && obj.subText.trim().length() > 0) {
                mBuilder.setSubText(obj.subText);
            }

            notification = mBuilder.build();
        }

        Log.d(TAG, "notifyMsg notification = " + notification);
        if (notification != null) {
            //参数1  notificationID
            notifiManager.notify(notId, notification);
        }
    }

    /**
     * Packs the ID under "KEY_NOTIFY_ID" and the object, converted by NotifyObject.to, under
     * "KEY_NOTIFY". It then asks AlarmTimerUtil for a "TIMER_ACTION" alarm at timeMillis. An
     * IOException from the conversion is logged and swallowed, so no alarm is set and the caller
     * is not told.
     */
    private static void setAlertTimerNotify(NotifyObject notify, Long timeMillis, int notifyId, Context context) {
        try {
            Map<String, Serializable> data = new HashMap<>();
            data.put("KEY_NOTIFY_ID", notifyId);
            data.put("KEY_NOTIFY", NotifyObject.to(notify));
            AlarmTimerUtil.setAlarmTimer(context, notifyId, timeMillis, "TIMER_ACTION", data);
        } catch (IOException e) {
            Log.e(TAG, "setAlertTimerNotify error = " + e);
            e.printStackTrace();
        }

    }

    /**
     * Stops the foreground service, cancels every posted notice and empties the map. It then
     * cancels alarms 1 through the stored maximum and forgets that maximum. All steps share one
     * try, so an exception in any step skips the rest and is only logged.
     */
    public static void clearAllNotifyMsg(Context context) {
        try {
            if (Utils.myService != null) {
                Utils.myService.stopForeService();
            }
            NotificationManager notifiManager = getNotificationManager();
            if (notifiManager != null) {
                notifiManager.cancelAll();
            }

            if (notifyObjectMap != null) {
                notifyObjectMap.clear();
            }
            SharedPreferences sharedPreferences = context.getSharedPreferences("SHARE_PREFERENCE_NOTIFICATION", Activity.MODE_PRIVATE);
            // A missing key reads as 0, and then the loop below runs zero times.
            int maxAlarmId = sharedPreferences.getInt("KEY_MAX_ALARM_ID", 0);
            // Cancels alarm IDs 1 to the largest stored ID; 1001 cancels alarms 1 through 1001.
            for (int i = 1; i <= maxAlarmId; i++) {
                AlarmTimerUtil.cancelAlarmTimer(context, "TIMER_ACTION", i);
            }

            // With the key gone, the next clear cancels no alarms until a new ID is stored.
            sharedPreferences.edit().remove("KEY_MAX_ALARM_ID").apply();
        } catch (Exception ex) {
            Log.e(TAG, "取消通知失败", ex);
        }
    }

    /**
     * Uses the current Utils.appActivity as context. With no activity, the service stop and map
     * clear still run, then the preferences read throws inside clearAllNotifyMsg and is logged.
     */
    public static void clearAllNotification() {
        clearAllNotifyMsg(Utils.appActivity);
    }

    /** 用新的内容重建并刷新已存储的通知 */
    public static void initCdNotification(int notifyID, String content) {
        // Looks up the stored object and replaces its content. It then rebuilds a builder for the
        // running API level, posts it, and caches the builder for later updateNotification calls.
        // A null notifyObjectMap makes the lookup throw, which the catch logs; an unknown ID,
        // missing activity or missing manager returns quietly.
        try {
            NotifyObject obj = notifyObjectMap.get(notifyID);
            if (obj == null) {
                return;
            }
            // This writes into the map's own object, so later rebuilds from the map keep the new
            // text.
            obj.content = content;
            AppActivity context = Utils.appActivity;
            if (context == null) {
                return;
            }
            if (getNotificationManager() == null) {
                return;
            }
            if (System.currentTimeMillis() <= 0) {
                return;
            }
            Intent intent = new Intent(Utils.appActivity, obj.activityClass);
            if (obj.param != null && obj.param.trim().length() > 0) {
                intent.putExtra("param", obj.param);
            }
            PendingIntent pendingIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // The request code alertId matches the one notifyMsg used when initNotify showed
                // this ID, so FLAG_UPDATE_CURRENT refreshes that same PendingIntent.
                pendingIntent = PendingIntent.getActivity(context, obj.alertId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                pendingIntent = PendingIntent.getActivity(context, obj.alertId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Each branch nulls the other cache, so only the builder just made is left for
                // updateNotification.
                mBuilder = null;
                mNotificationBuilder = getAndroidONotificationBuilder(context, obj, obj.alertId, pendingIntent);
                updateNotificationByNotificationBuilder(mNotificationBuilder, obj.alertId, obj.content);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mNotificationBuilder = null;
                mBuilder = getAndroidMNotificationBuilder(context, obj, obj.alertId, pendingIntent);
                updateNotificationBuilder(mBuilder, obj.alertId, obj.content);
            } else {
                mBuilder = null;
                mNotificationBuilder = getLowVersionNotificationBuilder(context, obj, obj.alertId, pendingIntent);
                updateNotificationByNotificationBuilder(mNotificationBuilder, obj.alertId, obj.content);
            }
        } catch (Exception e) {
            Log.e(TAG, "updateNotification失败" + e);
        }
    }

    /**
     * Rewrites only the content text of the builder cached by initCdNotification and re-posts it
     * under notifyID. With no cached builder it only logs the elapsed time. Channel registration
     * and reminder effects are not repeated.
     */
    public static void updateNotification(int notifyID, String content) {
        long curTime = System.currentTimeMillis();
        if (mNotificationBuilder != null) {
            updateNotificationByNotificationBuilder(mNotificationBuilder, notifyID, content);
        } else if (mBuilder != null) {
            updateNotificationBuilder(mBuilder, notifyID, content);
        }
        Log.d(TAG, "updateNotification spent time: " + (System.currentTimeMillis() - curTime));
    }

    /**
     * Posting with an ID already on screen replaces that notice in place rather than adding a
     * second one.
     */
    private static void updateNotificationBuilder(NotificationCompat.Builder builder, int notifyID, String content) {
        NotificationManager notifiManager = getNotificationManager();
        if (notifiManager == null) {
            return;
        }
        builder.setContentText(content); //设置消息内容
        notifiManager.notify(notifyID, builder.build());
    }

    /**
     * Framework-builder twin of updateNotificationBuilder, with the same in-place replacement by
     * ID.
     */
    private static void updateNotificationByNotificationBuilder(Notification.Builder builder, int notifyID, String content) {
        NotificationManager notifiManager = getNotificationManager();
        if (notifiManager == null) {
            return;
        }
        builder.setContentText(content); //设置消息内容
        notifiManager.notify(notifyID, builder.build());
    }

    /**
     * Cancels one posted notice and drops its map entry, but leaves any alarm scheduled for the
     * ID; clearNotifyMsgAndAlarmById cancels that as well.
     */
    public static void clearNotifyMsgById(int id) {
        try {
            Log.d(TAG, "clearNotifyMsgById");
            Log.d(TAG, "clearNotifyMsgById alertId = " + id);

            // Clearing the countdown or the count-up also stops the foreground service.
            if (id == TRAINING_COUNTDOWN_TIPS_ID || id == TRAINING_TIMING_TIPS_ID) {
                if (Utils.myService != null) {
                    Utils.myService.stopForeService();
                }
            }

            NotificationManager notifiManager = getNotificationManager();
            if (notifiManager != null) {
                notifiManager.cancel(id);
            }

            if (notifyObjectMap != null) {
                notifyObjectMap.remove(id);
            }

        } catch (Exception ex) {
            Log.e(TAG, "取消单个通知失败" + ex);
        }
    }

    /**
     * Does the same as clearNotifyMsgById and also cancels the "TIMER_ACTION" alarm for the ID,
     * using Utils.appActivity as context.
     */
    public static void clearNotifyMsgAndAlarmById(int id) {
        try {
            Log.d(TAG, "clearNotifyMsgAndAlarmById");
            Log.d(TAG, "clearNotifyMsgAndAlarmById alertId = " + id);
            if (id == TRAINING_COUNTDOWN_TIPS_ID || id == TRAINING_TIMING_TIPS_ID) {
                if (Utils.myService != null) {
                    Utils.myService.stopForeService();
                }

            }

            NotificationManager notifiManager = getNotificationManager();
            if (notifiManager != null) {
                notifiManager.cancel(id);
            }

            if (notifyObjectMap != null) {
                notifyObjectMap.remove(id);
            }

            AlarmTimerUtil.cancelAlarmTimer(Utils.appActivity, "TIMER_ACTION", id);
        } catch (Exception ex) {
            Log.e(TAG, "取消单个通知和alarm失败" + ex);
        }
    }


    /**
     * Drops the cached manager; getNotificationManager then asks Utils.appActivity on each call.
     */
    public static void onDestroy() {
        mNotificationManager = null;
    }


    /**
     * Runs the side effect for a remindType, whether or not the caller goes on to post a notice.
     */
    private static void handleSuccessNotifyEffect(int type) {
        switch (type) {
            case RemindType_Vibrate:
                Utils.startVibrate(1);
                break;
            case RemindType_Ringtone:
                playSound();
                break;
            case RemindType_RAndV:
                Utils.startVibrate(1);
                playSound();
                break;
            case RemindType_None:
            default:
                break;
        }
    }


    /**
     * Plays the raw remind sound through the shared mediaPlayer. Any exception releases the player
     * and is only printed.
     */
    private static void playSound() {
        Context context = Utils.appActivity;
        try {

            // The android.resource URI is built from the package name and the raw resource ID, a
            // form MediaPlayer can open through a Context.
            Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.remind_sound);
            // One player is shared. It is created and prepared only when none exists, and the
            // completion listener, or a failure below, releases it and sets it back to null, so
            // the next call builds a fresh one.
            if (mediaPlayer == null) {
                // 创建MediaPlayer对象
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(context, soundUri);
                // prepare() blocks until the player is ready, so start() below can run right after
                // it.
                mediaPlayer.prepare();
            }
            // The listener is attached again on every call; when playback ends, it stops, releases
            // and clears the shared player.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer player) {
                    NotificationUtil.mediaPlayer.stop();
                    NotificationUtil.mediaPlayer.release();
                    NotificationUtil.mediaPlayer = null;
                }

            });


            // If a player from an earlier call still exists, start() reuses it without preparing
            // it again.
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    /**
     * Returns the cached manager if one is set. Otherwise it asks Utils.appActivity for the system
     * service without caching the result. It returns null when there is no activity.
     */
    public static NotificationManager getNotificationManager() {
        if (mNotificationManager != null) {
            return mNotificationManager;
        }

        Context context = Utils.appActivity;
        if (context == null) {
            return null;
        }

        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /***********************开始更新渠道信息******************************/
    private static void updateNoticeChannelInfo(String channelName, int channelId, NotificationManager notifiManager) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        // 渠道 1 只提示
        NotificationChannel notificationChannel;
        String channelID;
        // "my_channel_0" + 1 gives "my_channel_01", the same ID notifyMsg posts ID 1 on, so the
        // new name shows on that channel.
        channelID = "my_channel_0" + channelId;
        notificationChannel = new NotificationChannel(channelID, channelName, NotificationManager.IMPORTANCE_LOW);
        notificationChannel.enableLights(true);//开启指示灯
        notificationChannel.setLightColor(Color.GREEN);//指示灯颜色
        notificationChannel.enableVibration(true);
        notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        //铃声
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
        notificationChannel.setSound(soundUri, audioAttributes);
        notifiManager.createNotificationChannel(notificationChannel);//注册 NotificationChannel
    }

    /**
     * Low-importance channel named channelName, with no light, sound or vibration set. For IDs 2
     * and 3, updateChannelInfo then calls updateFocusPopupChannelInfo on the same ID.
     */
    private static void updateStartFocusChannelInfo(String channelName, int channelId, NotificationManager notifiManager) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        // 只提示不震动
        NotificationChannel notificationChannel;
        String channelID;
        channelID = "my_channel_0" + channelId;
        //创建 NotificationChannel
        notificationChannel = new NotificationChannel(channelID, channelName, NotificationManager.IMPORTANCE_LOW);
        notifiManager.createNotificationChannel(notificationChannel);//注册 NotificationChannel
    }

    /**
     * Default-importance channel with a green light. Its ID has no remindType suffix, unlike the
     * success channels notifyMsg posts on.
     */
    private static void updateSuccessFocusChannelInfo(String channelName, int channelId, NotificationManager notifiManager) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        String channelID;
        NotificationChannel notificationChannel;
        channelID = "my_channel_0" + channelId;
        //创建 NotificationChannel
        notificationChannel = new NotificationChannel(channelID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel.enableLights(true);//开启指示灯
        notificationChannel.setLightColor(Color.GREEN);//指示灯颜色
        notifiManager.createNotificationChannel(notificationChannel);//注册 NotificationChannel
    }

    /**
     * High-importance channel with a red light, the default notification sound and the vibration
     * pattern wait 1000, on 1000, off 2000, on 50 ms.
     */
    private static void updateFocusPopupChannelInfo(String channelName, int channelId, NotificationManager notifiManager) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        // 请求弹出窗口，提示加震动
        NotificationChannel notificationChannel;
        String channelID;
        channelID = "my_channel_0" + channelId;
        // updateChannelInfo calls this last for IDs 2, 3 and 4 and alone for 110, so it is the
        // final registration for those IDs in one update pass.
        notificationChannel = new NotificationChannel(channelID, channelName, NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.enableLights(true);//开启指示灯
        notificationChannel.setLightColor(Color.RED);//指示灯颜色
        notificationChannel.enableVibration(true);
        notificationChannel.setVibrationPattern(new long[]{1000, 1000, 2000, 50});

        //铃声
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
        notificationChannel.setSound(soundUri, audioAttributes);
        notifiManager.createNotificationChannel(notificationChannel);//注册 NotificationChannel
    }

    /***********************结束更新渠道信息******************************/
}
