/*
 * Static bridge between the game script and the ad code: incoming calls are logged and forwarded
 * to the shared AdMediator, and the on* methods called from MaxSdk's listeners pass an event name
 * to Utils.InfoToJs. init stores the activity and configures the SDK, so it must come before
 * initAllAd.
 */
package com.cocos.game.admediator;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.cocos.game.AppActivity;
import com.cocos.game.Utils;
import com.cocos.game.tracking.FirebaseLogEventParamObject;

public class AdMediatorWrapper {
    private static final String TAG = "AdMediatorWrapper";
    public static AppActivity app;

    public static void initAllAd(String priorityCNStr) {
        Log.d(TAG, "initAllAd priorityCNStr = " + priorityCNStr);
        AdMediator.getInstance().initAllAd(priorityCNStr);
    }

    public static void showRewardAd() {
        Log.d(TAG, "showRewardAd");
        AdMediator.getInstance().showRewardAd();
    }

    /**
     * Returns false while no rewarded ad has been created.
     */
    public static boolean hasRewardVideoLoaded() {
        return AdMediator.getInstance().hasRewardVideoLoaded();
    }

    public static void reloadRewardAds() {
        AdMediator.getInstance().reloadRewardVideo();
    }

    public static void onReward() {
        Utils.InfoToJs("onRewarded", "");
    }

    public static void onAdPaidEvent(FirebaseLogEventParamObject paramObject) {
        // The revenue fields travel as a fastjson string, while the other events send an empty
        // payload.
        Utils.InfoToJs("onAdPaidEvent", JSON.toJSONString(paramObject));
    }

    public static void init(AppActivity activity) {
        app = activity;
        AdMediator.getInstance().configureSdk(activity);
    }

    public static void onADClosed() {
        Utils.InfoToJs("onRewardedVideoClosed", "");
    }

    public static void onADLoad() {
        Utils.InfoToJs("onRewardedVideoLoaded", "");
    }

    public static void onADShow() {
        Utils.InfoToJs("onRewardedVideoShown", "");
    }

    public static void onADFinished() {
        Utils.InfoToJs("onRewardedVideoFinished", "");
    }

    public static void onVideoAdError() {
        Utils.InfoToJs("onVideoAdError", "");
    }
}
