/*
 * Covers how the main activity starts. With no stored first-run flag it hands over to the intro
 * and finishes, and with the flag false it stays and shows its pager and navigation bar. When
 * launched from an invite link, it records the inviter and creates the user's Firestore document.
 * It also stores a dynamic invite link that resolves back to a link naming the new user.
 */
package com.lantarel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import java.util.List;

import com.dortara.SharedPreference;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void firstLaunchOpensTheIntro() {
        // No preference has been written yet, so the first-run check takes its default and routes
        // to the intro.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(IntroActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void laterLaunchShowsThePagesAndNavigation() {
        // Marking the intro as already seen keeps the activity on screen instead of redirecting.
        SharedPreference.setBoolean(RuntimeEnvironment.getApplication(), "first_run", false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        View navigation = activity.findViewById(R.id.navigation);
        assertEquals(View.VISIBLE, navigation.getVisibility());
        activity.setNavigationVisibility(false);
        // Hiding uses GONE rather than INVISIBLE, so the bar takes no space, while the pager stays
        // shown.
        assertEquals(View.GONE, navigation.getVisibility());
        assertTrue(activity.viewPager.isShown());
    }

    @Test
    public void startCreatesTheUsersDocumentAndInviteLink() {
        // The invitedby query parameter of the launch intent's data is what ends up stored as
        // referral_id.
        Intent invite = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app.example/?invitedby=friend1"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, invite).setup().get();
        // Idling lets the queued Firestore and dynamic-link work finish before their results are
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        // user_id in preferences and the activity's sessionToken must hold the same uid, which
        // also names the users document.
        String uid = SharedPreference.getString(activity, "user_id", "");
        assertEquals(uid, activity.sessionToken);
        assertEquals("friend1", SharedPreference.getString(activity, "referral_id", ""));
        DocumentSnapshot user = FirebaseFirestore.getInstance().collection("users").document(uid).get().getResult();
        assertEquals(uid, user.getString("uid"));
        // A new user starts at 0 points.
        assertEquals(0, user.getLong("points").longValue());
        assertEquals(SharedPreference.getString(activity, "country_code", ""), user.getString("country"));
        assertEquals(Build.MODEL, user.getString("device_model"));
        assertTrue(user.getDate("last_login") != null && user.getDate("registration_date") != null);
        // The first launch on this device adds exactly one device entry.
        assertEquals(1, ((List<?>) user.get("device_list")).size());

        String invitelink = user.getString("invitelink");
        assertTrue(invitelink.startsWith("https://links.app.example/"));
        // The stored invitelink is resolved back through Firebase Dynamic Links; its deep link
        // must carry invitedby set to this user's uid, the same parameter the launch intent used.
        Uri link = FirebaseDynamicLinks.getInstance()
                .getDynamicLink(new Intent(Intent.ACTION_VIEW, Uri.parse(invitelink))).getResult().getLink();
        assertEquals("https://www.app.example/?invitedby=" + uid, link.toString());
        // The user document is also cached in preferences under user_data.
        assertTrue(!SharedPreference.getString(activity, "user_data", "").isEmpty());
    }
}
