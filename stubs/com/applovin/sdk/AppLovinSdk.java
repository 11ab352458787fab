package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the AppLovin MAX SDK (ad services are not rebuilt here): initialization completes
 * on the main looper.
 */
public class AppLovinSdk {
    private static final String TAG = "AppLovinSdk";
    private static AppLovinSdk instance;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public static void initializeSdk(Context context, SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onSdkInitialized(new AppLovinSdkConfiguration()));
    }

    public void setMediationProvider(String provider) {
        Log.d(TAG, "setMediationProvider " + provider);
    }

    /**
     * This stub only logs, while the AppLovin SDK opens its Mediation Debugger screen.
     */
    public void showMediationDebugger() {
        Log.i(TAG, "showMediationDebugger");
    }
}
