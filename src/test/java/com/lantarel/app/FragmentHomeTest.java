/*
 * Tests MainActivity's home screen with users written directly to Firestore. Before each test the
 * first_run flag is cleared, Picasso's content provider is set up and a random ANDROID_ID is set,
 * so each test runs on a device no earlier test used. One test checks the coin texts and which
 * cards the config turns on or off. Two test the referral claim: it credits both users once and is
 * refused to a second user on the same device, and it is refused below the minimum balance. A last
 * test checks hex colour parsing.
 */
package com.lantarel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.dortara.SharedPreference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.repository.APIManager;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class FragmentHomeTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final FirebaseFirestore firestore = FirebaseFirestore.getInstance();

    @Before
    public void setUp() {
        SharedPreference.setBoolean(context, "first_run", false);
        Robolectric.setupContentProvider(PicassoProvider.class);
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-" + UUID.randomUUID());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A user with the given points whose profile is loaded; returns the user's document. */
    private DocumentReference user(String prefix, double points) {
        // A readable prefix plus a random UUID keeps every user id unique across tests while
        // showing the user's role.
        String uid = prefix + UUID.randomUUID();
        Map<String, Object> fields = new HashMap<>();
        fields.put("uid", uid);
        fields.put("points", points);
        fields.put("device_brand", "OtherBrand");
        fields.put("device_model", "Other");
        DocumentReference user = firestore.collection("users").document(uid);
        user.set(fields);
        return user;
    }

    /**
     * Order matters: the user id is stored, app data refreshed and the profile loaded and drained
     * before the activity is built, so Home is created only after all three have completed.
     */
    private MainActivity start(DocumentReference user) {
        SharedPreference.setString(context, "user_id", user.getId());
        APIManager apiManager = new APIManager(context);
        apiManager.getAppData().refresh(context);
        apiManager.loadUserProfile(task -> { });
        idle();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    private static boolean shown(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsTheCoinCountAndTheCardsTheConfigTurnsOn() {
        MainActivity activity = start(user("home-", 150));
        // coinsText shows "1000" whatever the points, while balance shows the user's own points
        // followed by " Coins".
        assertEquals("1000", text(activity, R.id.coinsText));
        assertEquals("150 Coins", text(activity, R.id.balance));
        for (int id : new int[]{R.id.btnFeatured, R.id.btnFreebies, R.id.btnCashback, R.id.btnInvite, R.id.btnPTC,
                R.id.btnGenOffer, R.id.btnLuckySpin, R.id.btnCash, R.id.btnVideo, R.id.btnGames, R.id.btnProGames}) {
            // The card's resource entry name is the assertion message, so a failure names the card
            // that was hidden.
            assertTrue(activity.getResources().getResourceEntryName(id), shown(activity, id));
        }
        // The loyalty and survey cards stay hidden, and the referral invite shows only when a
        // referral_id is stored.
        assertFalse(shown(activity, R.id.btnLoyality));
        assertFalse(shown(activity, R.id.btnSurvey));
        assertFalse(shown(activity, R.id.referralInvite));
        assertEquals("Featured Offers", text(activity, R.id.first_title));
        assertEquals("Invite Friends", text(activity, R.id.fourth_title));
    }

    @Test
    public void referralClaimCreditsTheBonusOnceForADevice() {
        // The referrer starts at 10 points and the invited user at 150. The claim adds 50 to each,
        // giving 150 → 200 and 10 → 60, and sets the invited user's parent to the referrer.
        DocumentReference referrer = user("referrer-", 10);
        SharedPreference.setString(context, "referral_id", referrer.getId());
        DocumentReference invited = user("invited-", 150);
        MainActivity activity = start(invited);
        assertTrue(shown(activity, R.id.referralInvite));
        assertTrue(text(activity, R.id.messageText).contains("50"));

        activity.findViewById(R.id.btnClaim).performClick();
        idle();
        assertEquals(200, invited.get().getResult().getLong("points").longValue());
        assertEquals(referrer.getId(), invited.get().getResult().getString("parent"));
        assertEquals(60, referrer.get().getResult().getLong("points").longValue());
        assertFalse(shown(activity, R.id.referralInvite));

        // setUp runs once per test, so this second user shares the first user's ANDROID_ID. It
        // sees no invite, and a direct device check answers "2" and moves no points on either
        // side.
        DocumentReference second = user("second-", 150);
        MainActivity again = start(second);
        assertFalse(shown(again, R.id.referralInvite));
        // A one-slot array lets the callback lambda store the answer, because a lambda cannot
        // assign a local variable.
        String[] answer = new String[1];
        again.apiManager.verifyAndRegisterDevice(referrer.getId(), result -> answer[0] = result);
        idle();
        assertEquals("2", answer[0]);
        assertEquals(150, second.get().getResult().getLong("points").longValue());
        assertEquals(60, referrer.get().getResult().getLong("points").longValue());
    }

    @Test
    public void claimBelowTheMinimumBalanceShowsTheWarning() {
        DocumentReference referrer = user("referrer-", 10);
        SharedPreference.setString(context, "referral_id", referrer.getId());
        // 20 points is below the minimum of 100 named in the warning, so the claim is refused and
        // neither balance changes.
        DocumentReference invited = user("poor-", 20);
        MainActivity activity = start(invited);
        activity.findViewById(R.id.btnClaim).performClick();
        idle();
        assertEquals(activity.getString(R.string.referral_warning_text, "100"), ShadowToast.getTextOfLatestToast());
        assertEquals(20, invited.get().getResult().getLong("points").longValue());
        assertEquals(10, referrer.get().getResult().getLong("points").longValue());
    }

    @Test
    public void aCardColourWithItsAlphaIsReadAsAColour() {
        // The string is read as alpha then red, green and blue: CC is the alpha and 1A2B3C the
        // colour, matching the int literal 0xCC1A2B3C.
        assertEquals(0xCC1A2B3C, new FragmentHome().parseHexColor("#CC1A2B3C"));
    }
}
