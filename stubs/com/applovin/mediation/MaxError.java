package com.applovin.mediation;

/**
 * Stand-in for the AppLovin MAX SDK: why a load failed.
 */
public class MaxError {
    private final String message;

    public MaxError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
