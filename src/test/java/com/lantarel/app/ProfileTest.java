/*
 * Checks that the profile page saves a mobile number typed into its dialog only when no other user
 * document already holds it, and shows a toast otherwise. Two users are seeded, and the second
 * becomes the signed-in one, since each SignedInUser.create call overwrites the stored user_id.
 */
package com.lantarel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.firebase.firestore.DocumentReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Seeds a user with 0 points and, when mobile is non-null, that number; the most recent call
     * decides who is signed in.
     */
    private static DocumentReference user(String mobile) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("points", 0.0);
        if (mobile != null) {
            fields.put("mobile", mobile);
        }
        return SignedInUser.create(fields);
    }

    /**
     * Opens the mobile dialog from the profile row, types the number and confirms; the idle after
     * each click lets the dialog appear and the save finish.
     */
    private static void enterMobile(Fragment profile, String mobile) {
        profile.getView().findViewById(R.id.mobile_status).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.value)).setText(mobile);
        dialog.findViewById(R.id.btn_confirm).performClick();
        idle();
    }

    @Test
    public void aMobileNumberIsSavedUnlessAnotherAccountHasIt() {
        // The number is "9" plus up to nine digits from the clock; for example, nanoTime
        // 12345678901234 gives 678901234 and so "9678901234", making collisions between runs
        // unlikely.
        String taken = "9" + System.nanoTime() % 1000000000L;
        user(taken);
        DocumentReference user = user(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Page 3 holds the profile fragment.
        activity.viewPager.setCurrentItem(3);
        idle();
        Fragment profile = activity.getSupportFragmentManager().getFragments().stream()
                .filter(FragmentProfile.class::isInstance).findFirst().get();

        enterMobile(profile, taken);
        assertEquals("Mobile Number Already In Use", ShadowToast.getTextOfLatestToast());
        // The rejected number must not have been written to the signed-in user.
        assertNull(user.get().getResult().getString("mobile"));

        enterMobile(profile, "5550100");
        assertEquals("5550100", user.get().getResult().getString("mobile"));
    }
}
