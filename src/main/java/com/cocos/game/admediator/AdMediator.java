/*
 * Single shared entry point that forwards rewarded-ad calls to a MaxSdk instance. configureSdk
 * creates that instance, so it must run before initAllAd, showRewardAd, hasRewardVideoLoaded or
 * reloadRewardVideo, which all dereference it.
 */
package com.cocos.game.admediator;

import com.cocos.game.AppActivity;

public class AdMediator {
    private static AdMediator instance;

    private static final String TAG = "AdMediator";
    private MaxSdk mMaxSDK;

    public static AdMediator getInstance() {
        if (instance == null) {
            instance = new AdMediator();
        }
        return instance;
    }

    public void showBannerAd() {

    }

    public void showInterstitialAd() {

    }

    public void initAllAd(String priorityCNStr) {
        mMaxSDK.init();
    }

    public void showRewardAd() {
        mMaxSDK.showRewardVideo();
    }

    public boolean hasInterstitialLoaded() {
        return false;
    }

    public boolean hasRewardVideoLoaded() {
        return mMaxSDK.hasRewardVideoLoaded();
    }

    public void reloadRewardVideo() {
        mMaxSDK.reloadRewardAds();
    }

    public void hideBannerAd() {

    }

    public void configureSdk(AppActivity activity) {
        // Each call replaces the MaxSdk, dropping any rewarded ad the previous one held.
        mMaxSDK = new MaxSdk(activity);
        mMaxSDK.configureSdk();
    }
}
