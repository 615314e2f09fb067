package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

/**
 * Part of the AppLovin MAX stand-ins (see MaxInterstitialAd): a full-screen ad that loads at
 * once, with no network, and when shown calls back on the main thread as a shown-and-closed ad
 * would, granting its reward first if it is a rewarded ad.
 */
abstract class FullscreenAd {

    private static final MaxAd AD = () -> 0;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MaxAdListener listener;
    private boolean ready;

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    /**
     * Ready before onAdLoaded runs; a real ad is ready only once loaded.
     */
    public void loadAd() {
        ready = true;
        handler.post(() -> listener.onAdLoaded(AD));
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        ready = false;
        handler.post(() -> {
            listener.onAdDisplayed(AD);
            if (listener instanceof MaxRewardedAdListener) {
                MaxRewardedAdListener rewarded = (MaxRewardedAdListener) listener;
                rewarded.onRewardedVideoStarted(AD);
                rewarded.onRewardedVideoCompleted(AD);
                rewarded.onUserRewarded(AD, new MaxReward() {
                });
            }
            listener.onAdHidden(AD);
        });
    }
}
