package com.applovin.mediation;

/**
 * Stand-in for the AppLovin MAX SDK: one ad impression of the stand-in network.
 */
public class MaxAd {
    private final String adUnitId;
    private final double revenue;

    public MaxAd(String adUnitId, double revenue) {
        this.adUnitId = adUnitId;
        this.revenue = revenue;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getNetworkName() {
        return "stand-in";
    }

    public double getRevenue() {
        return revenue;
    }

    public String getRevenuePrecision() {
        return "exact";
    }
}
