package com.cocos.game.tracking;

/**
 * The ad revenue of one impression, sent to the script side as JSON with onAdPaidEvent.
 */
public class FirebaseLogEventParamObject {
    public String advertisingID;
    public String adNetwork;
    public float adImpressionRevenue;
    public String precisionType;
}
