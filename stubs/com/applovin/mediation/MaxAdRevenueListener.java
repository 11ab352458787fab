package com.applovin.mediation;

/**
 * Stand-in for the AppLovin MAX SDK: told the revenue of each shown ad.
 */
public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
