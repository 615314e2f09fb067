/*
 * Robolectric tests for InterstitialManager, built over a set-up AppCompatActivity that is passed
 * as both of its constructor arguments. The first test checks that the interstitial, rewarded and
 * generic full-screen ad calls each run their continuation once, and only after the main looper
 * drains. The second checks two things. A native ad fills its frame and hides its shimmer, and
 * wrapping a list adapter keeps its item count and positions.
 */
package com.dortara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.applovin.mediation.nativeAds.adPlacer.MaxRecyclerAdapter;
import com.facebook.shimmer.ShimmerFrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InterstitialManagerTest {

    /**
     * JUnit makes a new instance for each test, so every test gets its own activity and manager
     * and shares no state with another test.
     */
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    private final InterstitialManager ads = new InterstitialManager(activity, activity);

    @Test
    public void screensGoOnAfterTheirFullScreenAds() {
        List<String> after = new ArrayList<>();
        // Each continuation records a label, so the assertions can tell which ones ran; the
        // generic show also reports whether an ad was shown.
        ads.showInterstitial(() -> after.add("interstitial"));
        ads.showRewardedAd(() -> after.add("rewarded"));
        ads.showAd(shown -> after.add("shown " + shown));
        // No continuation may run inside the show calls themselves: they are posted, so the list
        // stays empty until the looper is drained.
        assertTrue(after.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        // Three entries mean each continuation ran exactly once; contains is used because the
        // order in which the posted callbacks run is not asserted.
        assertEquals(3, after.size());
        assertTrue(after.contains("interstitial") && after.contains("rewarded") && after.contains("shown true"));
    }

    @Test
    public void adsFillTheirFramesAndListsKeepEveryItem() {
        FrameLayout frame = new FrameLayout(activity);
        ShimmerFrameLayout shimmer = new ShimmerFrameLayout(activity);
        // The frame must end up with exactly one child, the ad view, and the loading shimmer must
        // be set to GONE once the ad is in place.
        ads.showNativeAd(2, frame, shimmer);
        assertEquals(1, frame.getChildCount());
        assertEquals(View.GONE, shimmer.getVisibility());

        // A plain seven-item adapter whose rows are TextViews, enough for the manager to wrap.
        RecyclerView.Adapter<RecyclerView.ViewHolder> items = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new TextView(parent.getContext())) { };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("item " + position);
            }

            @Override
            public int getItemCount() {
                return 7;
            }
        };
        // With these placement arguments the wrapped count stays at the seven originals, so no ad
        // row is inserted here. Position 6 maps back to original position 6.
        MaxRecyclerAdapter wrapped = ads.createNativeAdAdapter(1, 5, 2, items, activity);
        assertEquals(7, wrapped.getItemCount());
        assertEquals(6, wrapped.getOriginalPosition(6));
    }
}
