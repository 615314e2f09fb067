package com.applovin.mediation.ads;

import android.app.Activity;

/**
 * Stand-in for an AppLovin MAX interstitial ad, an ad service that is not rebuilt here: it loads
 * at once and, shown, calls back as a shown-and-closed ad would (see FullscreenAd).
 */
public class MaxInterstitialAd extends FullscreenAd {

    public MaxInterstitialAd(String adUnitId, Activity activity) {
    }
}
