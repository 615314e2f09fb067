package com.applovin.sdk;

/**
 * Stand-in for the configuration that the AppLovin ad SDK reports once initialised; with no
 * network there is no consent state to learn, so it stays UNKNOWN.
 */
public class AppLovinSdkConfiguration {

    public enum ConsentDialogState {
        UNKNOWN, APPLIES, DOES_NOT_APPLY
    }

    public ConsentDialogState getConsentDialogState() {
        return ConsentDialogState.UNKNOWN;
    }
}
