/*
 * Wraps an AppLovin MAX rewarded ad. configureSdk starts asynchronous SDK initialization, and init
 * creates and loads the ad once that finishes, or records a request that the initialization
 * callback replays. After that, the ad reloads itself after it is hidden, after a display failure,
 * and after a load failure with growing delays. Lifecycle and revenue events go to
 * AdMediatorWrapper, and the query, reload and show methods do nothing or return false until the
 * ad exists.
 */
package com.cocos.game.admediator;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.cocos.game.tracking.FirebaseLogEventParamObject;

import java.util.concurrent.TimeUnit;

public class MaxSdk {
    private static final String TAG = "MaxSdk";
    private Activity mActivity;
    private MaxRewardedAd rewardedAd;
    /**
     * Counts consecutive load failures to lengthen the retry delay; only a successful load resets
     * it.
     */
    private int retryAttempt;

    private final String unitId = "YOUR_MAX_AD_UNIT_ID";


    private boolean isSdkInitSuccess = false;
    /**
     * Set when init runs before the SDK reports ready, so the request is not lost whichever of
     * init and the initialization callback comes first.
     */
    private boolean needLoadAfterInit = false;

    public MaxSdk(Activity activity) {
        mActivity = activity;
    }

    public void adTest(Context context) {
        AppLovinSdk.getInstance(context).showMediationDebugger();
    }

    public void configureSdk() {
        Log.d(TAG, "configureSdk");

        // The mediation provider is set on the SDK instance before initializeSdk starts.
        AppLovinSdk.getInstance(mActivity).setMediationProvider("max");
        AppLovinSdk.initializeSdk(mActivity, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(AppLovinSdkConfiguration configuration) {
                Log.d(TAG, "onSdkInitialized");
                // Readiness is marked before replaying a pending init, so that init takes its
                // createRewardedAd branch.
                isSdkInitSuccess = true;
                if (needLoadAfterInit) {
                    // Cleared first so a pending request is replayed only once.
                    needLoadAfterInit = false;
                    init();
                }
            }
        });
    }

    private void createRewardedAd() {
        // The listener and revenue listener are attached before the first load, so callbacks from
        // that load reach them.
        rewardedAd = MaxRewardedAd.getInstance(unitId, mActivity);
        rewardedAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onRewardedVideoStarted(MaxAd ad) {
                Log.d(TAG, "onRewardedVideoStarted");
            }

            @Override
            public void onRewardedVideoCompleted(MaxAd ad) {
                Log.d(TAG, "onRewardedVideoCompleted");
            }

            @Override
            public void onUserRewarded(MaxAd ad, MaxReward reward) {
                Log.d(TAG, "onUserRewarded");
                // Only this callback reports a reward to the game; the started and completed
                // events are just logged.
                AdMediatorWrapper.onReward();
            }

            @Override
            public void onAdLoaded(MaxAd ad) {
                Log.d(TAG, "onAdLoaded");
                // Reset retry attempt
                retryAttempt = 0;
                AdMediatorWrapper.onADLoad();
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                Log.d(TAG, "onAdDisplayed");
                AdMediatorWrapper.onADShow();
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                Log.d(TAG, "onAdClicked");
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                Log.d(TAG, "onAdHidden");
                // Starts fetching the next ad as soon as the shown one closes, before telling the
                // game it closed.
                rewardedAd.loadAd();
                AdMediatorWrapper.onADClosed();
            }

            @Override
            public void onAdLoadFailed(String s, MaxError maxError) {
                Log.d(TAG, "onAdLoadFailed s:" + s + ", err:" + maxError);
                // Rewarded ad failed to load
                // We recommend retrying with exponentially higher delays up to a maximum delay (in this case 64 seconds)

                retryAttempt++;
                // The delay is 2^min(6, attempts) seconds: 1 failure gives 2 s, 3 give 8 s, and
                // the sixth and later failures stay at 64 s.
                long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));

                // The no-argument Handler posts to the looper of the thread running this callback,
                // so the retried load runs on that thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rewardedAd.loadAd();
                    }
                }, delayMillis);
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError maxError) {
                Log.d(TAG, "onAdDisplayFailed err:" + maxError);
                // A display failure triggers a reload and tells the script side, which waits for
                // the ad's result.
                rewardedAd.loadAd();
                AdMediatorWrapper.onVideoAdError();
            }
        });
        rewardedAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                // Revenue is scaled by one million before narrowing to float, so a revenue of
                // 0.0025 becomes 2500.0.
                double price = ad.getRevenue() * 1000000;
                String adNetwork = ad.getNetworkName();
                String adUnitId = ad.getAdUnitId();

                FirebaseLogEventParamObject param = new FirebaseLogEventParamObject();
                // The ad unit id is stored in the advertisingID field.
                param.advertisingID = adUnitId;
                param.adNetwork = adNetwork;
                param.adImpressionRevenue = (float) price;
                // The precision is sent in its string form.
                param.precisionType = String.valueOf(ad.getRevenuePrecision());
                AdMediatorWrapper.onAdPaidEvent(param);
            }
        });
        // First load; later loads come from the listener callbacks or from reloadRewardAds.
        rewardedAd.loadAd();
    }

    /**
     * False until createRewardedAd has run; after that, whether MAX reports the ad ready to show.
     */
    public boolean hasRewardVideoLoaded() {
        if (rewardedAd == null) {
            return false;
        }
        boolean isLoad = rewardedAd.isReady();
        Log.d(TAG, "hasRewardVideoLoaded isLoad: " + isLoad);
        return isLoad;
    }

    /**
     * Before the SDK is ready this only records the request; afterwards each call obtains the ad
     * again, re-attaches listeners and starts a load.
     */
    public void init() {
        Log.d(TAG, "init");
        if (isSdkInitSuccess) {
            createRewardedAd();
        } else {
            needLoadAfterInit = true;
        }
    }

    /**
     * Skips when no ad exists yet or one is already ready, so a loaded ad is not fetched again.
     */
    public void reloadRewardAds() {
        if (rewardedAd == null) {
            return;
        }

        if (rewardedAd.isReady()) {
            return;
        }

        Log.d(TAG, "reloadRewardAds");
        rewardedAd.loadAd();
    }

    /**
     * Shows only a ready ad; otherwise it returns without any event, so the game hears nothing and
     * can check hasRewardVideoLoaded beforehand.
     */
    public void showRewardVideo() {
        if (rewardedAd == null) {
            return;
        }

        if (!rewardedAd.isReady()) {
            return;
        }

        Log.d(TAG, "showRewardVideo");
        rewardedAd.showAd();
    }
}
