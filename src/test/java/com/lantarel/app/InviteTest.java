/*
 * Checks the invite page of the main screen for a seeded signed-in user. The page shows the user's
 * document id as the referral code, and its share button offers a text carrying the invite link.
 * Its referrals button opens a list fed by users whose parent is this user. The page must be set
 * up again when the activity is recreated. Firestore writes and main-looper idling carry the
 * seeded documents through to the fragments.
 */
package com.lantarel.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class InviteTest {

    /**
     * Runs every task queued on the main looper, so listener callbacks and fragment work finish
     * before the next step.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theInvitePageSharesTheUsersCodeAndLinkAndListsTheUsersReferrals() {
        Map<String, Object> fields = new HashMap<>();
        fields.put("points", 0.0);
        DocumentReference user = SignedInUser.create(fields);
        Map<String, Object> friend = new HashMap<>();
        friend.put("first_name", "Friend");
        // The parent field holding the user's id is what ties this friend to the user's referral
        // list.
        friend.put("parent", user.getId());
        friend.put("status", true);
        friend.put("registration_date", new Date());
        // The friend's id is built from the user's random id, so friends seeded in different tests
        // never share a document.
        FirebaseFirestore.getInstance().collection("users").document("friend-of-" + user.getId()).set(friend);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Page index 4 of the main pager holds the invite fragment; the idle that follows lets it
        // create its view.
        activity.viewPager.setCurrentItem(4);
        idle();
        Fragment invite = activity.getSupportFragmentManager().getFragments().stream()
                .filter(FragmentInvite.class::isInstance).findFirst().get();

        assertEquals("Your referral code: " + user.getId(),
                ((TextView) invite.getView().findViewById(R.id.referal_code_text)).getText().toString());
        invite.getView().findViewById(R.id.share).performClick();
        // The started activity is a chooser, so the actual share intent sits in its EXTRA_INTENT
        // extra.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Join me and earn coins for playing games and watching videos: https://links.app.example/" + user.getId(),
                share.getStringExtra(Intent.EXTRA_TEXT));

        invite.getView().findViewById(R.id.referrals).performClick();
        idle();
        Fragment referrals = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        RecyclerView list = referrals.getView().findViewById(R.id.recyclerView);
        // Exactly one row is expected, because only the friend document written above names this
        // user as parent.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void theInvitePageIsSetUpAgainWhenTheScreenIsRecreated() {
        Map<String, Object> fields = new HashMap<>();
        fields.put("points", 0.0);
        DocumentReference user = SignedInUser.create(fields);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        controller.get().viewPager.setCurrentItem(4);
        idle();
        // recreate destroys and rebuilds the activity; the new instance must show the code again
        // without the test selecting page 4 a second time.
        MainActivity activity = controller.recreate().get();
        idle();
        assertEquals("Your referral code: " + user.getId(),
                ((TextView) Shown.view(activity, FragmentInvite.class, R.id.referal_code_text)).getText().toString());
    }
}
