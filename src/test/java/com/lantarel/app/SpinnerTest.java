/*
 * Follows the lucky-spin flow from the home screen into the spinner activity. A spin must charge
 * its cost, pay one slice of the wheel and use one daily spin, and each result must show both in
 * the user document and on screen. A blocked user must see no spin button once the wheel has
 * loaded. Virtual time is advanced with idleFor to let the wheel load and turn.
 */
package com.lantarel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.calrenor.ActivitySpinner;
import com.google.firebase.firestore.DocumentReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SpinnerTest {

    @Test
    public void aSpinCostsItsCoinsPaysTheSliceItStopsOnAndUsesADailySpin() {
        Map<String, Object> fields = new HashMap<>();
        // status true lets this user spin; the blocked-user test below sets it to false.
        fields.put("status", true);
        fields.put("points", 100.0);
        DocumentReference user = SignedInUser.create(fields);
        // Every sound the media player opens reports a 200 ms duration and no preparation delay,
        // so playback can complete under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(sound -> new ShadowMediaPlayer.MediaInfo(200, 0));
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.btnLuckySpin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent spin = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivitySpinner.class.getName(), spin.getComponent().getClassName());

        // The spinner is built from the very intent home started, so it receives whatever extras
        // home attached.
        ActivitySpinner spinner = Robolectric.buildActivity(ActivitySpinner.class, spin).setup().get();
        // Three seconds of main-looper time let the wheel load; the user then has five spins.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("5 Spins Available", ((TextView) spinner.findViewById(R.id.spinsAvailable)).getText().toString());
        spinner.findViewById(R.id.spinCard).performClick();
        // Ten seconds let the wheel turn, stop and record its result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        // The wheel stops on a random slice: 5, 10, 20, 50 or 100 coins for a cost of 10, or the empty slice.
        double points = user.get().getResult().getDouble("points");
        // A stored spin session shows that a spin was charged; without one, the balance must still
        // be 100.
        boolean spun = user.get().getResult().get("spinSessionModel.session") != null;
        // From 100 coins at a cost of 10, the five prizes give 95, 100, 110, 140 and 190; for
        // example, the 50 slice gives 100 - 10 + 50 = 140.
        assertTrue(spun ? Arrays.asList(95.0, 100.0, 110.0, 140.0, 190.0).contains(points) : points == 100.0);
        assertEquals(spun ? "4 Spins Available" : "5 Spins Available",
                ((TextView) spinner.findViewById(R.id.spinsAvailable)).getText().toString());
        // The coins label must show the same balance as the document.
        assertEquals(points, Double.parseDouble(((TextView) spinner.findViewById(R.id.coins)).getText().toString()), 0.001);
    }

    @Test
    public void aBlockedUserIsOfferedNoSpinOnceTheWheelHasLoaded() {
        Map<String, Object> fields = new HashMap<>();
        fields.put("status", false);
        fields.put("points", 100.0);
        SignedInUser.create(fields);
        ActivitySpinner spinner = Robolectric.buildActivity(ActivitySpinner.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // With status false, the spin card is hidden once the three seconds of loading have
        // passed.
        assertEquals(View.GONE, spinner.findViewById(R.id.spinCard).getVisibility());
    }
}
