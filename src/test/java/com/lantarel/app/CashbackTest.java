/*
 * Tests the cashback flows with a signed-in user of zero points, created before each test together
 * with a built MainActivity. Two tests open a store list, from Home's cash card or from the sixth
 * pager page, and tap its first store. They then tap the deal button of the FragmentCashbackDetail
 * that opens and check that the started link ends with the user's id as the network's tracking
 * parameter. The third test opens CashbackActivity with a StoreModel extra and checks its title
 * and its shop button.
 */
package com.lantarel.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.firestore.DocumentReference;
import com.model.StoreModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CashbackTest {

    private DocumentReference user;
    private MainActivity activity;

    @Before
    public void setUp() {
        Map<String, Object> fields = new HashMap<>();
        fields.put("points", 0.0);
        user = SignedInUser.create(fields);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }


    /** Taps the first store of a list, then the deal of the store it opens; returns the deal's page. */
    private String openFirstDeal(Class<? extends Fragment> screen, int listId) {
        // Each click is followed by idle(), so the detail fragment is in place before its
        // open_deal view is looked up.
        Shown.list(activity, screen, listId).findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        Shown.view(activity, FragmentCashbackDetail.class, R.id.open_deal).performClick();
        // Robolectric's getNextStartedActivity removes the intent it returns from its queue, so
        // each call yields the next launch.
        Intent deal = shadowOf(activity).getNextStartedActivity();
        return deal.getDataString();
    }

    @Test
    public void aStoresDealOpensWithTheUserAsItsNetworksTrackingId() {
        activity.findViewById(R.id.btnCash).performClick();
        idle();
        // The tracking parameter name depends on the network: subid for this store, sid for the
        // travel store.
        assertEquals("https://shop-one.example/?subid=" + user.getId(), openFirstDeal(FragmentCashback.class, R.id.recycler_view));
    }

    @Test
    public void theTravelPageListsTheTravelStores() {
        // Index 5 is the sixth page of MainActivity's pager, the one hosting FragmentTravel.
        activity.viewPager.setCurrentItem(5);
        idle();
        assertEquals("https://fly-away.example/?sid=" + user.getId(), openFirstDeal(FragmentTravel.class, R.id.recyclerView));
    }

    @Test
    public void theStoresOwnPageOpensItsShop() {
        StoreModel store = new StoreModel();
        store.setTitle("Shop One");
        store.setDescription("Fashion and more");
        store.setCashback_detail("<p>Cashback on every order.</p>");
        store.setUrl("https://shop-one.example/");
        // The store is passed whole as the cashback extra; its url is expected back unchanged from
        // the shop button.
        CashbackActivity page = Robolectric.buildActivity(CashbackActivity.class,
                new Intent(activity, CashbackActivity.class).putExtra("cashback", store)).setup().get();
        assertEquals("Shop One", ((TextView) page.findViewById(R.id.title)).getText().toString());
        page.findViewById(R.id.buttonShop).performClick();
        assertEquals("https://shop-one.example/", shadowOf(page).getNextStartedActivity().getDataString());
    }
}
