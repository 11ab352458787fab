package com.cocos.game;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.cocos.game.account.AccountHelper;
import com.cocos.game.admediator.AdMediatorWrapper;

/**
 * The game's activity: hands itself to the native helpers and follows the screen going off and on
 * so that the training timer can pause and resume.
 */
public class AppActivity extends Activity {
    private static final String TAG = "AppActivity";
    /** Request code of the Play Games sign-in screen started by AccountHelper. */
    public static final int REQUEST_CODE_GOOGLE_PLAY_SIGN_IN = 2000;

    private long screenOffTime = 0;

    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "screen action: " + action);
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                Utils.isScreenLock = true;
                screenOffTime = System.currentTimeMillis();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                Utils.isScreenLock = false;
            } else if (Intent.ACTION_SCREEN_ON.equals(action) && Utils.myService != null) {
                // The timer's tick stopped while the screen was off; it resumes with the time passed.
                long offMillis = System.currentTimeMillis() - screenOffTime;
                Utils.myService.continueToStartTrainTimer((int) (offMillis / 1000));
                Utils.myService.continueToQueryUsageStatsTimer((int) offMillis);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.appActivity = this;
        AccountHelper.getInstance().init(this, this);
        AdMediatorWrapper.init(this);

        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(screenReceiver, filter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_GOOGLE_PLAY_SIGN_IN) {
            AccountHelper.getInstance().dealActivityResultByGooglePlay(data);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The game has left the front: the service watches again which app takes it.
        if (Utils.myService != null) {
            Utils.myService.continueToQueryUsageStatsTimer(0);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(screenReceiver);
        super.onDestroy();
    }
}
