package com.applovin.mediation.ads;

import android.app.Activity;

/**
 * Stand-in for an AppLovin MAX rewarded ad, an ad service that is not rebuilt here: it loads at
 * once and, shown, grants its reward and closes (see FullscreenAd).
 */
public class MaxRewardedAd extends FullscreenAd {

    /**
     * A new ad on each call; AppLovin's keeps one per ad unit.
     */
    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        return new MaxRewardedAd();
    }
}
