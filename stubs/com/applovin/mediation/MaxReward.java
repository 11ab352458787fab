package com.applovin.mediation;

/**
 * Stand-in for the AppLovin MAX SDK: the reward a user earned.
 */
public class MaxReward {
}
