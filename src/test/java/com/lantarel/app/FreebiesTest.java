/*
 * Drives the freebies flow from Home. A signed-in user with a chosen balance opens
 * FreebiesActivity through Home's card and taps the first live freebie. With 100 coins, a
 * confirmed bid costs 10 coins, writes a bidders_new document keyed by a1 followed by the user id,
 * with one bid, and appears under My Bids. With 5 coins the bid is refused by a toast and no coins
 * move. Closing the bid dialog with cancel leaves the bid button enabled.
 */
package com.lantarel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FreebiesTest {

    /**
     * Set by openFirstFreebie, and replaced in the first test by a fresh activity to read My Bids.
     */
    private FreebiesActivity freebies;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Home's freebies card with a user of the given coins; shows the first live freebie. */
    private DocumentReference openFirstFreebie(double points) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("status", true);
        fields.put("points", points);
        DocumentReference user = SignedInUser.create(fields);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        home.findViewById(R.id.btnFreebies).performClick();
        idle();
        // Robolectric only records the activity Home starts, so the test builds FreebiesActivity
        // from that recorded intent itself.
        Intent intent = shadowOf(home).getNextStartedActivity();
        freebies = Robolectric.buildActivity(FreebiesActivity.class, intent).setup().get();
        idle();
        RecyclerView live = Shown.list(freebies, FragmentFreebiesLive.class, R.id.recycleView);
        live.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        return user;
    }


    @Test
    public void aBidCostsItsCoinsAndShowsAmongMyBids() {
        DocumentReference user = openFirstFreebie(100.0);
        freebies.findViewById(R.id.card_bid).performClick();
        // The bid button opens a dialog, and only its confirm card applies the bid.
        ShadowDialog.getLatestDialog().findViewById(R.id.card_confirm).performClick();
        idle();

        // 100 - 10 = 90 coins; the 0.001 delta allows for the double comparison.
        assertEquals(90.0, user.get().getResult().getDouble("points"), 0.001);
        assertEquals(1L, (long) FirebaseFirestore.getInstance().collection("bidders_new")
                .document("a1" + user.getId()).get().getResult().getLong("bids"));
        // goBack leaves the freebie detail and shows the pager again.
        freebies.goBack();
        idle();
        assertEquals(View.VISIBLE, freebies.findViewById(R.id.pager).getVisibility());
        // A new activity built with no intent reloads the lists, so My Bids shows what was stored,
        // not in-memory state.
        freebies = Robolectric.buildActivity(FreebiesActivity.class).setup().get();
        idle();
        assertEquals(1, Shown.list(freebies, FragmentFreebiesMyBids.class, R.id.recyclerview).getAdapter().getItemCount());
    }

    @Test
    public void aBidBeyondTheBalanceIsRefused() {
        DocumentReference user = openFirstFreebie(5.0);
        freebies.findViewById(R.id.card_bid).performClick();
        // The refusal comes straight from the bid button, and the balance stays at 5.
        assertEquals("You don't have enough coins to bid.", ShadowToast.getTextOfLatestToast());
        assertEquals(5.0, user.get().getResult().getDouble("points"), 0.001);
    }

    @Test
    public void aBidSheetClosedWithCancelLeavesTheBidButtonOn() {
        openFirstFreebie(100.0);
        freebies.findViewById(R.id.card_bid).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ln_cancel).performClick();
        assertTrue(freebies.findViewById(R.id.card_bid).isEnabled());
    }
}
