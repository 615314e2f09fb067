package com.applovin.mediation;

/**
 * Stand-in for an AppLovin MAX error (see ads.MaxInterstitialAd); the stand-ins never fail.
 */
public interface MaxError {
}
