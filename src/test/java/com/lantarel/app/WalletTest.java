/*
 * Exercises the wallet side of the main screen for a seeded user with 6000 coins, an email, a
 * PayPal address and approved cashback, on a device with a French SIM. It covers the gift list on
 * page 2, redeeming a gift into an orders document, and the order list and status sheet reached
 * through profile and balance. It also covers the hold a pending order places on a second redeem,
 * and moving approved cashback into a transfers document. Each test starts from setUp's fresh user
 * and activity and drives the UI through clicks and main-looper idling.
 */
package com.lantarel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.repository.APIManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /**
     * The Robolectric application, the same context SignedInUser and APIManager work with.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final FirebaseFirestore firestore = FirebaseFirestore.getInstance();
    /**
     * Both fields are replaced before each test by setUp.
     */
    private DocumentReference user;
    private MainActivity activity;

    @Before
    public void setUp() {
        Map<String, Object> fields = new HashMap<>();
        fields.put("status", true);
        fields.put("points", 6000.0);
        fields.put("email", "user@mail.example");
        fields.put("paypal", "pay@mail.example");
        fields.put("currency", "USD");
        fields.put("cashback_approved", 10.0);
        user = SignedInUser.create(fields);
        // a device in France: only the gifts offered everywhere are the user's
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("fr");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }


    /**
     * Finds the view in whichever fragment of that class is shown, taps it and runs the work the
     * tap queued.
     */
    private void click(Class<? extends Fragment> screen, int id) {
        Shown.view(activity, screen, id).performClick();
        idle();
    }


    /**
     * Orders are matched by a uid field equal to the user's document id.
     */
    private QuerySnapshot orders() {
        return firestore.collection("orders").whereEqualTo("uid", user.getId()).get().getResult();
    }

    /** Redeems the most expensive gift card the wallet page lists. */
    private void redeemFirstGift() {
        activity.viewPager.setCurrentItem(2);
        idle();
        // Shown.list lays the list out so that the view holder for position 0 exists; that row is
        // tapped, then the dialog's submit button confirms.
        Shown.list(activity, FragmentGiftCards.class, R.id.recyclerView).findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.submit_button).performClick();
        idle();
    }

    @Test
    public void aRedeemedGiftCardCostsItsCoinsAndShowsAmongTheOrders() {
        redeemFirstGift();
        // 6000 minus the gift's price leaves 1000, so the first listed gift costs 5000 coins.
        assertEquals(1000.0, user.get().getResult().getDouble("points"), 0.001);
        DocumentSnapshot order = orders().getDocuments().get(0);
        // A new order has status "N" and carries the user's email.
        assertEquals("N", order.getString("status"));
        assertEquals("user@mail.example", order.getString("email"));

        // Page 3 is the profile; from there, balance and then orders opens the order list.
        activity.viewPager.setCurrentItem(3);
        idle();
        click(FragmentProfile.class, R.id.row_balance);
        click(FragmentBalance.class, R.id.order_button);
        RecyclerView list = Shown.list(activity, FragmentOrders.class, R.id.recyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        RecyclerView steps = sheet.findViewById(R.id.recyclerView);
        // The sheet's list is laid out by hand, as Shown.list does, so its first row exists.
        steps.measure(0, 0);
        steps.layout(0, 0, 1080, 1920);
        TextView firstStep = steps.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtStatus);
        assertEquals("Order Placed", firstStep.getText().toString());
    }

    @Test
    public void theWalletOffersTheGiftsOfTheUsersCountry() {
        activity.viewPager.setCurrentItem(2);
        idle();
        RecyclerView gifts = Shown.list(activity, FragmentGiftCards.class, R.id.recyclerView);
        // With a French SIM, exactly one gift is listed.
        assertEquals(1, gifts.getAdapter().getItemCount());
    }

    @Test
    public void aPendingOrderHoldsBackTheNextOne() {
        redeemFirstGift();
        // Coins are restored and the profile reloaded, so the second attempt can only be held back
        // by the pending order, not by a lack of coins.
        user.update("points", 6000.0);
        new APIManager(context).loadUserProfile(task -> { });
        idle();
        redeemFirstGift();
        // The second redeem leaves the balance at 6000 and still only one order.
        assertEquals(6000.0, user.get().getResult().getDouble("points"), 0.001);
        assertEquals(1, orders().size());
    }

    @Test
    public void approvedCashbackIsTransferredToThePaypalAccount() {
        activity.viewPager.setCurrentItem(3);
        idle();
        click(FragmentProfile.class, R.id.row_balance);
        click(FragmentBalance.class, R.id.add_money_button);
        // Confirming moves the whole 10.0 of approved cashback out, leaving 0, and writes a
        // transfer to the PayPal address.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        idle();
        assertEquals(0.0, user.get().getResult().getDouble("cashback_approved"), 0.001);
        DocumentSnapshot transfer = firestore.collection("transfers").whereEqualTo("user_id", user.getId())
                .get().getResult().getDocuments().get(0);
        assertEquals("pay@mail.example", transfer.getString("email"));

        click(FragmentBalance.class, R.id.transfer_history);
        assertEquals(1, Shown.list(activity, FragmentTransferHistory.class, R.id.recyclerView).getAdapter().getItemCount());
        // Going back leaves transfer history for the balance page, where transactions is opened
        // and one entry is expected.
        activity.handleBackNavigation();
        idle();
        click(FragmentBalance.class, R.id.transactions_button);
        assertEquals(1, Shown.list(activity, FragmentTransactions.class, R.id.list).getAdapter().getItemCount());
    }
}
