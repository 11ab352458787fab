package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

/**
 * Stand-in for the AppLovin MAX SDK (ad services are not rebuilt here): a load completes on the
 * main looper and leaves the ad ready, unless a test made loads fail; a show plays the whole ad at
 * once: displayed, started, completed, rewarded, revenue paid, hidden, unless a test made displays
 * fail.
 */
public class MaxRewardedAd {
    private static boolean loadsFail = false;
    private static double revenue = 0;
    private static boolean displaysFail = false;

    private final String adUnitId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MaxRewardedAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private boolean ready = false;

    private MaxRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** For tests: every later load fails while set. */
    public static void setLoadsFail(boolean fail) {
        loadsFail = fail;
    }

    /** For tests: every later show fails to display while set. */
    public static void setDisplaysFail(boolean fail) {
        displaysFail = fail;
    }

    /** For tests: the revenue of each later impression. */
    public static void setRevenue(double value) {
        revenue = value;
    }

    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        return new MaxRewardedAd(adUnitId);
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        handler.post(() -> {
            if (loadsFail) {
                listener.onAdLoadFailed(adUnitId, new MaxError("no fill"));
            } else {
                ready = true;
                listener.onAdLoaded(new MaxAd(adUnitId, revenue));
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        if (!ready) {
            return;
        }
        ready = false;
        MaxAd ad = new MaxAd(adUnitId, revenue);
        if (displaysFail) {
            listener.onAdDisplayFailed(ad, new MaxError("display failed"));
            return;
        }
        listener.onAdDisplayed(ad);
        listener.onRewardedVideoStarted(ad);
        listener.onRewardedVideoCompleted(ad);
        listener.onUserRewarded(ad, new MaxReward());
        revenueListener.onAdRevenuePaid(ad);
        listener.onAdHidden(ad);
    }
}
