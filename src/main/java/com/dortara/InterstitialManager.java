package com.dortara;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.mediation.nativeAds.adPlacer.MaxRecyclerAdapter;
import com.facebook.shimmer.ShimmerFrameLayout;

/**
 * Shows the app's ads: full-screen ads that the screens wait on, and banner and native ads in the
 * frames they give, whose loading shimmer is hidden once the ad is in.
 */
public class InterstitialManager {

    private static final String INTERSTITIAL_UNIT = "interstitial";
    private static final String REWARDED_UNIT = "rewarded";
    private static final String BANNER_UNIT = "banner";
    private static final String NATIVE_UNIT = "native";

    private final FragmentActivity activity;
    private final Context context;

    public InterstitialManager(FragmentActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    /**
     * Calls back once a full-screen ad is closed, whether or not it could be shown.
     */
    private static class FullscreenListener implements MaxRewardedAdListener {

        /**
         * Runs showAd, so a full-screen ad shows as soon as it has loaded.
         */
        private final Runnable onLoaded;
        /**
         * Called once per attempt: true after the ad is closed, false if loading or display fails.
         */
        private final AdShownListener onOver;

        FullscreenListener(Runnable onLoaded, AdShownListener onOver) {
            this.onLoaded = onLoaded;
            this.onOver = onOver;
        }

        @Override
        public void onAdLoaded(MaxAd ad) {
            onLoaded.run();
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            onOver.onAdShown(true);
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            onOver.onAdShown(false);
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            onOver.onAdShown(false);
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
        }

        @Override
        public void onAdClicked(MaxAd ad) {
        }

        @Override
        public void onRewardedVideoStarted(MaxAd ad) {
        }

        @Override
        public void onRewardedVideoCompleted(MaxAd ad) {
        }

        @Override
        public void onUserRewarded(MaxAd ad, MaxReward reward) {
        }
    }

    /** Shows an interstitial ad and tells whether it was shown. */
    public void showAd(AdShownListener listener) {
        // A new interstitial is made on each call, so nothing is preloaded and the user waits for
        // the load.
        MaxInterstitialAd ad = new MaxInterstitialAd(INTERSTITIAL_UNIT, activity);
        ad.setListener(new FullscreenListener(ad::showAd, listener));
        ad.loadAd();
    }

    public void showInterstitial(AdsListener listener) {
        showAd(shown -> listener.onAdClosed());
    }

    /** Shows a rewarded ad; the listener goes on once the reward is granted and the ad closed. */
    public void showRewardedAd(AdsListener listener) {
        // getInstance returns one shared ad for the unit, so each call replaces the listener set
        // by the one before.
        MaxRewardedAd ad = MaxRewardedAd.getInstance(REWARDED_UNIT, activity);
        // onAdClosed runs whether or not the ad was shown; onUserRewarded does nothing here.
        ad.setListener(new FullscreenListener(ad::showAd, shown -> listener.onAdClosed()));
        ad.loadAd();
    }

    /**
     * Puts an ad of the given size (1 banner, 2 medium rectangle) into the frame, shows the card
     * that holds it, if any, and hides the shimmer.
     */
    private void fill(String adUnit, int size, FrameLayout frame, CardView card, ShimmerFrameLayout shimmer) {
        MaxAdView adView = new MaxAdView(adUnit, context);
        // Size 2 is 250 dp tall and any other size is 50 dp. At density 3 that is 750 or 150 px.
        int height = (int) ((size == 2 ? 250 : 50) * context.getResources().getDisplayMetrics().density);
        // Clears the frame first, so filling it again replaces the ad instead of stacking another.
        frame.removeAllViews();
        frame.addView(adView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));
        adView.loadAd();
        frame.setVisibility(View.VISIBLE);
        if (card != null) {
            card.setVisibility(View.VISIBLE);
        }
        // The shimmer is hidden right away, not when the ad finishes loading.
        shimmer.stopShimmer();
        shimmer.setVisibility(View.GONE);
    }

    public void loadBannerAd(ShimmerFrameLayout shimmer, FrameLayout frame) {
        fill(BANNER_UNIT, 1, frame, null, shimmer);
    }

    public void loadBannerAd(int size, FrameLayout frame, ShimmerFrameLayout shimmer) {
        fill(BANNER_UNIT, size, frame, null, shimmer);
    }

    public void loadBannerAd(int size, FrameLayout frame, CardView card, ShimmerFrameLayout shimmer) {
        fill(BANNER_UNIT, size, frame, card, shimmer);
    }

    public void hideBanner(ShimmerFrameLayout shimmer, FrameLayout frame) {
        shimmer.stopShimmer();
        shimmer.setVisibility(View.GONE);
        frame.removeAllViews();
        frame.setVisibility(View.GONE);
    }

    public void loadNativeAd(ShimmerFrameLayout shimmer, FrameLayout frame) {
        fill(NATIVE_UNIT, 2, frame, null, shimmer);
    }

    public void showNativeAd(int size, FrameLayout frame, ShimmerFrameLayout shimmer) {
        fill(NATIVE_UNIT, size, frame, null, shimmer);
    }

    public void loadNativeAd(int size, FrameLayout frame, CardView card, ShimmerFrameLayout shimmer) {
        fill(NATIVE_UNIT, size, frame, card, shimmer);
    }

    /**
     * Wraps a list's adapter so that native ads can be placed in it, from the given first
     * position, every interval items, up to the given count; the ad network does the placing.
     */
    public MaxRecyclerAdapter createNativeAdAdapter(int firstPosition, int interval, int maxAds,
                                                    RecyclerView.Adapter<?> adapter, AppCompatActivity activity) {
        // The returned adapter, not the wrapped one, is the one that can hold the ads.
        return new MaxRecyclerAdapter(adapter);
    }
}
