package com.applovin.sdk;

/**
 * Stand-in for the AppLovin MAX SDK: the configuration handed to the initialization listener.
 */
public class AppLovinSdkConfiguration {
}
