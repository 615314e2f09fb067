package com.applovin.mediation;

/**
 * Stand-in for AppLovin MAX's listener of a rewarded ad (see ads.MaxRewardedAd).
 */
public interface MaxRewardedAdListener extends MaxAdListener {
    void onRewardedVideoStarted(MaxAd ad);

    void onRewardedVideoCompleted(MaxAd ad);

    void onUserRewarded(MaxAd ad, MaxReward reward);
}
