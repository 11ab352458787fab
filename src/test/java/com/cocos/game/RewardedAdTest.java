/*
 * Checks the rewarded-ad flow through AdMediatorWrapper against a test MaxRewardedAd whose loads,
 * displays and revenue each test sets. Events reach the script in a fixed order, and a failed
 * display or a closed ad starts the next load. Failed loads retry with doubling waits that reset
 * after a successful load. The test switches are reset after each test, because their state
 * outlives the test.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.cocos.game.admediator.AdMediatorWrapper;

import org.junit.After;
import org.junit.Test;

import java.time.Duration;
import java.util.List;

public class RewardedAdTest extends GameHost {

    @After
    public void resetAds() {
        MaxRewardedAd.setLoadsFail(false);
        MaxRewardedAd.setDisplaysFail(false);
        MaxRewardedAd.setRevenue(0);
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void showingALoadedAdRewardsReportsRevenueClosesAndLoadsTheNext() {
        // The revenue is reported a million times larger: 0.0025 reaches the script as 2500.
        MaxRewardedAd.setRevenue(0.0025);
        AdMediatorWrapper.initAllAd("");
        idle();
        assertTrue(AdMediatorWrapper.hasRewardVideoLoaded());
        events.clear();

        AdMediatorWrapper.showRewardAd();
        idle();
        // The order is shown, rewarded, paid, closed, then the next ad loaded.
        assertEquals(5, events.size());
        assertEquals("onRewardedVideoShown ", events.get(0));
        assertEquals("onRewarded ", events.get(1));
        JSONObject paid = JSON.parseObject(events.get(2).substring("onAdPaidEvent ".length()));
        assertEquals(2500f, paid.getFloatValue("adImpressionRevenue"), 0.001f);
        assertEquals("YOUR_MAX_AD_UNIT_ID", paid.getString("advertisingID"));
        assertEquals("onRewardedVideoClosed ", events.get(3));
        assertEquals("onRewardedVideoLoaded ", events.get(4));
    }

    @Test
    public void aShowThatFailsToDisplayTellsTheScriptAndLoadsAgain() {
        AdMediatorWrapper.initAllAd("");
        idle();
        events.clear();

        MaxRewardedAd.setDisplaysFail(true);
        AdMediatorWrapper.showRewardAd();
        idle();
        // A failed display is reported as onVideoAdError and followed at once by a new load.
        assertEquals(List.of("onVideoAdError ", "onRewardedVideoLoaded "), events);
    }

    @Test
    public void initBeforeTheSdkIsReadyLoadsOnceItIs() {
        // A new SDK wrapper, as at start: its initialization is still on the main looper.
        AdMediatorWrapper.init(activity);
        AdMediatorWrapper.initAllAd("");
        AdMediatorWrapper.initAllAd("");
        // The SDK is not initialized until the looper runs, so neither call has loaded an ad yet.
        assertFalse(AdMediatorWrapper.hasRewardVideoLoaded());

        idle();
        // The two early calls together produce only one load.
        assertEquals(List.of("onRewardedVideoLoaded "), events);
    }

    @Test
    public void failedLoadsRetryAfterDoublingDelaysCappedAt64sAndRestartAfterALoad() {
        MaxRewardedAd.setLoadsFail(true);
        AdMediatorWrapper.initAllAd("");
        idle();
        // Retries at 2, 6, 14, 30, 62, 126 and 190 s: waits of 2, 4, 8, 16, 32, 64 and 64 s.
        idleFor(189_999);
        // Loads start succeeding one millisecond before the retry at 190 s.
        MaxRewardedAd.setLoadsFail(false);
        idleFor(1);
        assertEquals(List.of("onRewardedVideoLoaded "), events);

        MaxRewardedAd.setLoadsFail(true);
        // Showing the loaded ad starts a reload, and that reload fails.
        AdMediatorWrapper.showRewardAd();
        idle();
        events.clear();
        MaxRewardedAd.setLoadsFail(false);
        // No success at 1999 ms shows that the retry wait went back to 2 s after the earlier
        // successful load.
        idleFor(1_999);
        assertTrue(events.isEmpty());
        idleFor(1);
        assertEquals(List.of("onRewardedVideoLoaded "), events);
    }

    @Test
    public void showAndReloadActOnlyOnWhetherAnAdIsReady() {
        // Before initAllAd, neither call sends anything to the script.
        AdMediatorWrapper.showRewardAd();
        AdMediatorWrapper.reloadRewardAds();
        MaxRewardedAd.setLoadsFail(true);
        AdMediatorWrapper.initAllAd("");
        idle();
        AdMediatorWrapper.showRewardAd();
        idle();
        assertFalse(AdMediatorWrapper.hasRewardVideoLoaded());
        // With no ad ready, showRewardAd sends no event.
        assertTrue(events.isEmpty());

        MaxRewardedAd.setLoadsFail(false);
        AdMediatorWrapper.reloadRewardAds();
        idle();
        AdMediatorWrapper.reloadRewardAds();
        idle();
        // Two reloads with loads succeeding give only one loaded event.
        assertEquals(List.of("onRewardedVideoLoaded "), events);
    }
}
