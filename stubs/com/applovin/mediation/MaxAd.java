package com.applovin.mediation;

/**
 * Stand-in for an AppLovin MAX ad (see ads.MaxInterstitialAd): the stand-ins earn nothing.
 */
public interface MaxAd {
    double getRevenue();
}
