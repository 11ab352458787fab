/*
 * Runs a foreground service that shows a per-second training timer in a notification and can watch
 * whether the user leaves the app. The timer counts up for the training-timing tips type and
 * counts down for other types. When usage-stats permission is granted, a poll runs once a second
 * and reacts when another app is detected. Below Q it brings the app's task back to the front; on
 * Q and later it shows a full-screen overlay with its own countdown and a heads-up notification.
 * Timer state lives in static fields shared by the runnables, and a total of -1 marks a stopped or
 * failed session. onBind hands its intent to initNotification, which starts the notification, the
 * timer and the poll; stopForeService cancels all of them.
 */
package com.cocos.game;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.cocos.game.notification.NotificationUtil;
import com.cocos.game.notification.NotifyObject;
import com.shikudo.civilization.google.R;

import java.util.List;

public class TrainTimerService extends Service {
    private static final String TAG = "TrainTimerService";
    public static final int TRAIN_TIMER_NOTIFICATION_ID = 2;

    /**
     * Each of these runnables is replaced with a fresh instance on every restart, so the old one
     * must be removed from its handler before the reference is overwritten, or it would keep
     * ticking unreachable.
     */
    private static Runnable popupWindowRunnable;
    private static Runnable runnable;
    static Handler handler = new Handler();
    /**
     * Holds elapsed seconds for the tips type and remaining seconds otherwise; -1 means the
     * session was stopped or the overlay countdown failed.
     */
    private static int total = 0; // 倒计时时间，秒
    /**
     * Seconds left on the overlay countdown; the tick that finds it at 0 takes the failure path.
     */
    private static int popupWindowCdTime = 20; // 悬浮窗倒计时时间
    private static Handler popupWindowHandler = new Handler();

    public static Runnable usageRunnable;
    static Handler usageHandler = new Handler();

    WindowManager mWindowManager = null;
    RelativeLayout mFloatLayout = null;
    WindowManager.LayoutParams wmParams;
    private static String localContentText = "";

    /**
     * Replaced by the NotifyObject type in initNotification; it then serves as the foreground
     * notification id, the PendingIntent request code and the channel id suffix.
     */
    int currentTimerType = TRAIN_TIMER_NOTIFICATION_ID;
    /**
     * noQueryUsage comes from the start intent; needStopQuery is set once the overlay countdown
     * fails or the service stops, and both gate the usage poll.
     */
    boolean noQueryUsage = false;
    /**
     * Set before the overlay permission check, so it blocks a second countdown even when no view
     * could be added.
     */
    boolean hadStartPopup = false;
    boolean needStopQuery = false;

    public static final int SCREEN_BROADCAST_ON_RECEIVE = 0;

    private NotificationCompat.Builder NotificationBuilder;
    private NotificationManager notificationManager;

    /**
     * Needs mWindowManager assigned first; the params cover the whole physical screen, including
     * the status bar and any cutout area.
     */
    private void initWmParams() {
        wmParams = new WindowManager.LayoutParams();

        // Application overlays need TYPE_APPLICATION_OVERLAY from O on; earlier releases use
        // TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        wmParams.format = PixelFormat.RGBA_8888;
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                //这一部分为了让浮窗与窗口的内容可交互
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                //为了让浮窗能覆盖状态栏所以才这样添加
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            wmParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        //设置浮窗的大小
        Point point = new Point();
        // getRealSize includes system bar areas, so a 1080x2400 screen yields a 1080x2400 window
        // rather than the smaller app area.
        mWindowManager.getDefaultDisplay().getRealSize(point);
        Log.d(TAG, "p.y: layout, " + point.y);
        wmParams.width = point.x;
        wmParams.height = point.y;
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
    }

    /**
     * Starts the overlay countdown and heads-up notification, then adds the overlay view only if
     * the overlay permission check passes.
     */
    private void createFloatView() {
        // Returns if a view is attached or a countdown was already started, so repeated calls from
        // the one-second usage poll do nothing.
        if ((mWindowManager != null && mFloatLayout != null) || hadStartPopup) {
            Log.i(TAG, "already have popupWindow");
            return;
        }

        // When the alarm check passes, the user gets a 20-second window and the start time is
        // recorded; otherwise the window is 0, so the first tick fails at once.
        if (Utils.checkPopupWindowAlarmSuccess()) {
            Utils.popupWindowTimeStamp = System.currentTimeMillis();
            Log.i(TAG, "createFloatView popupWindowTimeStamp: " + Utils.popupWindowTimeStamp);
            popupWindowCdTime = 20;
        } else {
            popupWindowCdTime = 0;
        }
        Log.i(TAG, "createFloatView popupWindowCdTime: " + popupWindowCdTime);

        startPopupWindowCd();
        hadStartPopup = true;

        // 开始推送自定义的消息形式
        NotificationUtil.notifyHeadsUpUseOtherApp();

        // Without the permission, the countdown and heads-up notification still run, but no view
        // exists, so the tick only updates state.
        if (!Utils.checkPopupWindowPermission()) {
            Log.i(TAG, "no popupWindow auth");
            return;
        }

        mWindowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Log.i(TAG, "mWindowManager--->" + mWindowManager);

        // Built once and reused for every later overlay.
        if (wmParams == null)
            initWmParams();

        mFloatLayout = (RelativeLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_popupwindow, null);
        mWindowManager.addView(mFloatLayout, wmParams);

        // 监听这个 action
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Registered while the overlay is added; hidePopupWindow unregisters it with the overlay.
        this.getApplicationContext().registerReceiver(homeListenerReceiver, filter);

        if (mFloatLayout != null) {
            try {
                //文字与按钮布局的其中的按钮
                backBtn = mFloatLayout.findViewById(R.id.backBtn);
                backBtn.setText(Utils.popupWindowBtnDesc);
                String mobileType = Utils.getMobileType().toLowerCase();
                // For the three listed device types, the click only reopens the app activity and
                // leaves the overlay up. For every other type, the click also calls
                // hidePopupWindow.
                switch (mobileType) {
                    case "vivo":
                    case "xiaomi":
                    case "oppo":
                        try {
                            backBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent dialogIntent = new Intent(getApplicationContext(), AppActivity.class);
                                    dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    getApplicationContext().startActivity(dialogIntent);
                                }
                            });
                        } catch (Exception e) {
                            Log.e(TAG, "backBtn click error: " + e);
                        }
                        break;
                    default:
                        //按钮点击事件
                        backBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent dialogIntent = new Intent(getApplicationContext(), AppActivity.class);
                                dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                getApplicationContext().startActivity(dialogIntent);

                                hidePopupWindow();
                            }
                        });
                }

                // 描述文字
                setPopupDescText(Utils.popupWindowDesc);
            } catch (Exception e) {
                // A lookup failure leaves the overlay attached but without button text or
                // description.
                Log.e(TAG, "FloatLayout findViewById error: " + e);
            }
        }

        // Fills the countdown and image right away instead of waiting up to a second for the first
        // tick.
        showPopupWindowCdDesc();
        showPopupWindowImage();
    }

    TextView popupCdText;
    TextView popupDescText;
    ImageView popupImage;
    Button backBtn;

    /**
     * Needs an attached mFloatLayout; callers check it for null first.
     */
    private void setPopupDescText(String desc) {
        popupDescText = mFloatLayout.findViewById(R.id.descText);
        popupDescText.setMovementMethod(ScrollingMovementMethod.getInstance()); // 设置滚动,防止成功信息太长
        popupDescText.setText(desc);
    }

    /**
     * Stops the overlay countdown and cancels the heads-up notification. It detaches the view and
     * unregisters the home receiver together, so the receiver stays registered exactly while the
     * view is attached. mWindowManager is kept; clearing mFloatLayout and hadStartPopup is what
     * lets createFloatView run again.
     */
    public void hidePopupWindow() {
        if (popupWindowHandler != null)
            popupWindowHandler.removeCallbacks(popupWindowRunnable);
        if (Utils.checkPopupWindowAlarmSuccess())
            Utils.popupWindowTimeStamp = 0;

        NotificationUtil.cancelHeadsUpUseOtherApp();
        if (mWindowManager != null && mFloatLayout != null) {
            mWindowManager.removeView(mFloatLayout);
            getApplicationContext().unregisterReceiver(homeListenerReceiver);
            mFloatLayout = null; // 显示隐藏，所以需要将mFloatLayout置空
        }
        hadStartPopup = false;
    }

    private void showPopupWindowCdDesc() {
        if (mFloatLayout == null) {
            return;
        }
        popupCdText = mFloatLayout.findViewById(R.id.countDownText);
        // Shows the overlay countdown when at least 20 training seconds remain or the timer counts
        // up; otherwise it shows the training time left. For example, with total 12 on a countdown
        // type the text is "00:00:12".
        popupCdText.setText(stringCoolDownTime(total >= 20 || currentTimerType == NotificationUtil.TRAINING_TIMING_TIPS_ID ? popupWindowCdTime : total));
    }

    private void showPopupWindowImage() {
        Log.d(TAG, "showPopupWindowImage ");
        if (mFloatLayout == null) {
            return;
        }

        popupImage = mFloatLayout.findViewById(R.id.cloudPic);
        Log.d(TAG, "showPopupWindowImage total: " + total + ", popupWindowCdTime: " + popupWindowCdTime);

        // Remaining time from 0 to 20 inclusive selects the first image; more than 20 seconds, or
        // the -1 failure marker, selects the other.
        if (total <= 20 && total != -1) {
            popupImage.setImageDrawable(getResources().getDrawable(R.drawable.bg_jurisdiction_pic2));
        } else {
            // 剩余时间超过20秒或倒计时已结束时使用另一张图片
            popupImage.setImageDrawable(getResources().getDrawable(R.drawable.bg_jurisdiction_pic));
        }
    }

    // 获得下一个整秒的时间戳
    private long getTimerPostAtNextTime() {
        // Aligns to the next whole second on the uptime clock that Handler.postAtTime uses. For
        // example, now=12345 gives 12345+655=13000, and now=13000 gives 14000, so the result is
        // always 1 to 1000 ms ahead.
        long now = SystemClock.uptimeMillis();
        return now + (1000 - now % 1000);
    }

    private void startPopupWindowCd() {
        try {
            // Cancels any countdown left from an earlier overlay before its reference is replaced.
            popupWindowHandler.removeCallbacks(popupWindowRunnable);
            popupWindowRunnable = new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "startPopupWindowCd popupWindowTime: " + popupWindowCdTime);
                    // Each tick decrements the countdown and reschedules itself at the next whole
                    // second while time remains.
                    if (popupWindowCdTime > 0) {
                        popupWindowCdTime--;

                        if (mFloatLayout != null) {
                            // Training reaching 0 during the overlay countdown counts as success:
                            // the timestamps are cleared and the success text replaces the
                            // description, while the countdown keeps ticking.
                            if (total == 0 && Utils.checkPopupWindowAlarmSuccess()) {
                                Utils.popupWindowTimeStamp = 0;
                                NotificationUtil.headsUpNotifyTime = 0;
                                setPopupDescText(Utils.popupWindowSuccessWord);
                            }

                            showPopupWindowCdDesc();
                            showPopupWindowImage();
                        }

                        popupWindowHandler.postAtTime(popupWindowRunnable, getTimerPostAtNextTime());
                    } else {
                        Utils.popupWindowAlreadyFail = true;
                        // Keeps startQueryUsageStatsTimer from restarting the poll until
                        // initNotification resets the flag.
                        needStopQuery = true; // 第一次执行结束窗就可以停止了
                        Utils.InfoToJs("popupWindowFail", "");
                        handler.removeCallbacks(runnable);
                        usageHandler.removeCallbacks(usageRunnable);
                        total = -1;
                        if (mFloatLayout != null) {
                            setPopupDescText(Utils.popupWindowFailWord);
                        }

                        showPopupWindowImage();
                        popupWindowHandler.removeCallbacks(popupWindowRunnable);
                    }
                }
            };
            popupWindowHandler.removeCallbacks(popupWindowRunnable);
            popupWindowHandler.postAtTime(popupWindowRunnable, getTimerPostAtNextTime());
        } catch (Exception e) {
            Log.e(TAG, "startPopupWindowCd error: " + e);
        }
    }

    /**
     * Only ACTION_CLOSE_SYSTEM_DIALOGS with reason "homekey" hides the overlay; other reasons are
     * ignored.
     */
    private final BroadcastReceiver homeListenerReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {

                String reason = intent.getStringExtra("reason");

                if (reason != null && reason.equals("homekey")) {

                    Log.i(TAG, "home press--->");

                    hidePopupWindow();
                }

            }

        }

    };

    /**
     * Gives bound clients the service instance itself, so they call its public methods directly.
     */
    public class MyBinder extends Binder {
        public TrainTimerService getService() {
            return TrainTimerService.this;
        }
    }

    private MyBinder binder = new MyBinder();

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind");
        // The bind intent carries the session extras; without an intent, the binder is returned
        // and nothing starts.
        if (intent != null) {
            initNotification(intent);
        }
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(TAG, "onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
    }

    public int getLastTrainTime() {
        return total;
    }

    /**
     * Clears the failure flags, then reads the cooldown (default 0), the description and the
     * no-query flag. The foreground notification starts before the timer. If the NotifyObject
     * extra is missing, the exception is caught and printed, and nothing starts.
     */
    public void initNotification(Intent intent) {
        Log.d(TAG, "initNotification");
        try {
            Utils.popupWindowAlreadyFail = false;
            needStopQuery = false;
            int totalTime = intent.getIntExtra("KEY_TIMER_CD_TIME", 0);
            String contentDesc = intent.getStringExtra("KEY_TIMER_CONTENT_DESC");
            noQueryUsage = intent.getBooleanExtra("KEY_TIMER_NO_QUERY_USAGE", false);

            NotifyObject notifyObject = (NotifyObject) intent.getSerializableExtra("KEY_TIMER_OBJ");
            // alertId is overwritten with the type, so the type selects the notification id,
            // channel and timer behaviour.
            notifyObject.alertId = notifyObject.type;
            currentTimerType = notifyObject.alertId;

            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = setUpNotification(notifyObject);
            startForeground(currentTimerType, notification);

            NotificationUtil.initNotify(Utils.appActivity, notifyObject);
            startTrainTimer(notifyObject.alertId, totalTime, contentDesc);

            boolean haveAuth = Utils.checkUsageStatsPermission();
            Log.d(TAG, "haveAuth : " + haveAuth);
            Log.d(TAG, "noQueryUsage : " + noQueryUsage);
            // The poll starts only with usage permission and without the no-query flag. Any
            // pending overlay timestamp and countdown are dropped first, so a countdown from an
            // earlier session cannot resume.
            if (haveAuth && !noQueryUsage) {
                Utils.popupWindowTimeStamp = 0; // 先隐式地将悬浮窗的效果取消，防止后台开关->前台后，悬浮窗会继续
                popupWindowHandler.removeCallbacks(popupWindowRunnable);
                startQueryUsageStatsTimer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        stopForeService();
        super.onDestroy();
    }

    /**
     * delayMillis is only logged. The poll restarts only while total is above 0, so a finished
     * session (0) or a failed or stopped one (-1) does not restart it.
     */
    public void continueToQueryUsageStatsTimer(int delayMillis) {
        Log.d(TAG, ">>>>continueToQueryUsageStatsTimer total: " + total + ", delayMillis: " + delayMillis);

        if (getLastTrainTime() > 0) {
            startQueryUsageStatsTimer();
        }
    }

    /**
     * Catches up for seconds missed while ticks were paused. For the tips type, 100 elapsed plus a
     * diff of 30 gives 130. For a countdown, 100 minus 30 gives 70, and 20 minus 30 is clamped to
     * 0, whose first tick clears the notification.
     */
    public void continueToStartTrainTimer(int diffSeconds) {
        int startT = total;

        Log.d(TAG, ">>>>continueToStartTrainTimer total: " + total + ", diffSeconds: " + diffSeconds);

        if (currentTimerType == NotificationUtil.TRAINING_TIMING_TIPS_ID) {
            // A tips timer already at -1 only has its notification cleared and is not restarted.
            if (total == -1) {
                NotificationUtil.clearNotifyMsgById(NotificationUtil.TRAINING_TIMING_TIPS_ID);
                return;
            } else {
                startT = total + diffSeconds;
            }
        } else {
            startT = total - diffSeconds;
        }
        if (startT < 0) {
            startT = 0;
        }

        startTrainTimer(currentTimerType, startT, localContentText);
    }

    public void startQueryUsageStatsTimer() {
        // The same flags are checked again on every tick, so setting either one stops a poll that
        // is already running.
        if (noQueryUsage || needStopQuery) {
            Log.d(TAG, "startQueryUsageStatsTimer noQueryUsage: " + noQueryUsage + ", needStopQuery" + needStopQuery);
            return;
        }
        try {
            usageHandler.removeCallbacks(usageRunnable);
            usageRunnable = new Runnable() {
                @Override
                public void run() {
                    int sdkInt = Build.VERSION.SDK_INT;
                    Log.d(TAG, "startQueryUsageStatsTimer");
                    if (noQueryUsage || needStopQuery) {
                        Log.d(TAG, "startQueryUsageStatsTimer noQueryUsage: " + noQueryUsage + ", needStopQuery" + needStopQuery);
                        handler.removeCallbacks(runnable);
                        usageHandler.removeCallbacks(usageRunnable);
                    } else if (!Utils.checkIsInForeGround()) {
                        // Passes 3600 on Q and later and 2 below; a false result is taken to mean
                        // another app is in use.
                        boolean isPhoneIdle = Utils.handleQueryUsageStats(sdkInt >= Build.VERSION_CODES.Q ? 3600 : 2);
                        if (!isPhoneIdle) {
                            Log.d(TAG, "openOtherApp");

                            // Below Q, the poll scans up to 100 running tasks for this package's
                            // task and moves it to the front. It notifies the script side and
                            // checks again after 2 s. If no matching task is found, the poll ends
                            // without reposting.
                            if (sdkInt < Build.VERSION_CODES.Q) {
                                ActivityManager activityManager = (ActivityManager) Utils.appActivity.getSystemService(Context.ACTIVITY_SERVICE);
                                List<ActivityManager.RunningTaskInfo> taskList = activityManager.getRunningTasks(100);

                                Log.d(TAG, "taskList = " + taskList);
                                for (ActivityManager.RunningTaskInfo task : taskList) {
                                    if (task.topActivity.getPackageName().equals(Utils.appActivity.getPackageName())) {
                                        activityManager.moveTaskToFront(task.id, 0);
                                        Utils.InfoToJs("onReturnFromOtherApp", "");
                                        usageHandler.postDelayed(usageRunnable, 2000L);
                                        return;
                                    }
                                }
                                return;
                            } else {
                                // On Q and later the overlay is used instead; createFloatView
                                // returns early when one is already active.
                                createFloatView();
                            }

                        } else {
                            Log.d(TAG, "AppActivity.isScreenLock = " + Utils.isScreenLock);
                            // While idle, the poll continues if the screen is unlocked or on; a
                            // locked, dark screen ends the poll until
                            // continueToQueryUsageStatsTimer restarts it.
                            if (!Utils.isScreenLock || Utils.isScreenOn()) {
                                Log.d(TAG, "not openOtherApp handler.postDelayed");
                            } else {
                                return;
                            }
                        }
                        usageHandler.postAtTime(usageRunnable, getTimerPostAtNextTime());
                    } else if (sdkInt >= Build.VERSION_CODES.Q) {
                        hidePopupWindow();
                    }
                }
            };
            usageHandler.postAtTime(usageRunnable, getTimerPostAtNextTime());
        } catch (Exception e) {
            Log.e(TAG, "startQueryUsageStatsTimer e = " + e);
        }
    }

    /**
     * Sets total and the stored text, re-creates the notification, and starts a tick at the next
     * whole second. The tips type counts up without limit. Other types count down while total is
     * above 0 and the type is still in notifyObjectMap; otherwise the notification is cleared and
     * ticking stops.
     */
    public void startTrainTimer(int alertType, int seconds, String contentText) {
        // 仅用于前台和后台切换时，取得当前倒计时剩余的值
        total = seconds;
        localContentText = contentText;
        Log.e(TAG, ">>>>startPopupWindowCd total: " + total + "," + "type: " + alertType);
        try {
            handler.removeCallbacks(runnable);

            NotificationUtil.initCdNotification(alertType, contentText);
            runnable = new Runnable() {
                @Override
                public void run() {
                    if (alertType == NotificationUtil.TRAINING_TIMING_TIPS_ID) {
                        ++total;
                        NotificationUtil.updateNotification(alertType, contentText + stringCoolDownTime(total));
                        // With the screen off, the tick updates once and then stops rescheduling;
                        // continueToStartTrainTimer later adds the missed seconds.
                        if (!Utils.isScreenOn()) {
                            return;
                        }
                    } else {
                        if (total > 0 && NotificationUtil.notifyObjectMap.containsKey(alertType)) {
                            --total;
                            NotificationUtil.updateNotification(alertType, contentText + stringCoolDownTime(total));

                            if (!Utils.isScreenOn()) {
                                return;
                            }
                        } else {
                            NotificationUtil.clearNotifyMsgById(alertType);
                            return;
                        }
                    }

                    handler.postAtTime(runnable, getTimerPostAtNextTime());
                }
            };
            handler.removeCallbacks(runnable);
            handler.postAtTime(runnable, getTimerPostAtNextTime());
        } catch (Exception e) {
            Log.e(TAG, "startTrainTimer e = " + e);
        }
    }

    /**
     * Formats seconds as hh:mm:ss with two-digit padding. For example, 3725 gives hh=1, mm=2,
     * ss=5, so "01:02:05". Hours are not capped, so 360000 gives "100:00:00".
     */
    static private String stringCoolDownTime(long s) {
        int hh = (int) (s / (60 * 60));
        int mm = (int) ((s - hh * 60 * 60) / 60);
        int ss = (int) (s - hh * 60 * 60 - mm * 60);

        String hh_str = (hh < 10 ? "0" : "") + hh;
        String mm_str = (mm < 10 ? "0" : "") + mm;
        String ss_str = (ss < 10 ? "0" : "") + ss;
        return hh_str + ":" + mm_str + ":" + ss_str;
    }

    /**
     * Only overwrites the counter, and a running tick continues from the new value; the log line
     * prints the value before the change.
     */
    public void updateTrainCoolDownTime(int totalTime) {
        Log.d(TAG, ">>>>updateTrainCoolDownTime total = " + total);
        total = totalTime;
    }

    /**
     * needStopQuery is set first so a poll tick already queued stops itself. Setting total and
     * popupWindowCdTime before hiding keeps a later overlay refresh in the stopped state.
     * stopForeground(true) also removes the notification.
     */
    public void stopForeService() {
        try {
            needStopQuery = true;
            handler.removeCallbacks(runnable);
            usageHandler.removeCallbacks(usageRunnable);

            total = -1;
            popupWindowCdTime = 0;
            hidePopupWindow();
            Log.d(TAG, ">>>>stopForeService total: " + total + ", popupWindowCdTime: " + popupWindowCdTime);

            stopForeground(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the ongoing foreground notification that opens AppActivity; the timer type is the
     * PendingIntent request code, so each type keeps its own intent.
     */
    private Notification setUpNotification(NotifyObject notifyObject) {
        Log.d(TAG, "setUpNotification");
        Intent intent = new Intent(this, AppActivity.class); // 设置推送通知的跳转页面
        String title = notifyObject.title;
        String subText = notifyObject.subText;
        String contentText = notifyObject.content;
        PendingIntent pendingIntent = null;
        Notification notification = null;

        int sdkInt = Build.VERSION.SDK_INT;
        // FLAG_IMMUTABLE is required for PendingIntents from S on; earlier releases get only
        // FLAG_UPDATE_CURRENT.
        if (sdkInt >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(this, currentTimerType, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getActivity(this, currentTimerType, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        if (sdkInt >= Build.VERSION_CODES.O) {
            // One low-importance channel per timer type; an empty channel name falls back to the
            // channel id.
            String channelId = "my_channel_0" + currentTimerType;
            Notification.Builder builder = new Notification.Builder(this, channelId);
            String channelName = notifyObject.channelName.isEmpty() ? channelId : notifyObject.channelName;

            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
            //创建该渠道
            notificationManager.createNotificationChannel(channel);

            builder.setAutoCancel(false)
                    .setContentIntent(pendingIntent)
                    .setContentTitle(title)
                    .setContentText(contentText)
                    .setOngoing(true)
                    .setSmallIcon(R.drawable.ic_stat_name)
                    .setWhen(System.currentTimeMillis());

            // Sub text is set only when it has non-blank characters; the same check repeats in
            // each branch.
            if (subText != null && subText.trim().length() > 0) {
                builder.setSubText(subText);
            }

            notification = builder.build(); // 需要注意build()是在API level 16及之后增加的，在API11中可以使用getNotificatin()来代替。
        } else if (sdkInt >= Build.VERSION_CODES.M) {
            // From M to the last release before O, the compat builder ignores the channel id.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "my_channel_0" + currentTimerType);

            builder.setContentTitle(title)
                    .setContentText(contentText)
                    .setSmallIcon(R.drawable.ic_stat_name)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setWhen(System.currentTimeMillis());

            if (subText != null && subText.trim().length() > 0) {
                builder.setSubText(subText);
            }

            notification = builder.build();
        } else if (sdkInt >= Build.VERSION_CODES.JELLY_BEAN && sdkInt <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Notification.Builder builder = new Notification.Builder(this);

            builder.setAutoCancel(false)
                    .setContentIntent(pendingIntent)
                    .setContentTitle(title)
                    .setContentText(contentText)
                    .setOngoing(true)
                    .setSmallIcon(R.drawable.ic_stat_name)
                    .setWhen(System.currentTimeMillis());

            if (subText != null && subText.trim().length() > 0) {
                builder.setSubText(subText);
            }

            notification = builder.build();
        }

        return notification;
    }
}
