/*
 * Checks the home screen's video card. A user with no video check-in gets 5 coins and a "Coins
 * Credited" toast for one watched video. A user whose stored session already counts 10 today gets
 * a limit toast and no coins.
 */
package com.lantarel.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.firestore.DocumentReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class VideosTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Home's videos card with a user whose video check-in is given (none if null); returns the user. */
    private DocumentReference watchAVideo(Map<String, Object> session) {
        // Each user here is active and starts at 100 coins, so any credit shows as a change from
        // 100.
        Map<String, Object> fields = new HashMap<>();
        fields.put("status", true);
        fields.put("points", 100.0);
        if (session != null) {
            fields.put("videoSessionModel", session);
        }
        DocumentReference user = SignedInUser.create(fields);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // btnVideo opens the videos card and relWatch is tapped on it; the idle after each click
        // lets the resulting work and credit finish.
        activity.findViewById(R.id.btnVideo).performClick();
        idle();
        activity.findViewById(R.id.relWatch).performClick();
        idle();
        return user;
    }

    @Test
    public void aWatchedVideoCreditsItsCoins() {
        DocumentReference user = watchAVideo(null);
        // 100 + 5 = 105.
        assertEquals(105.0, user.get().getResult().getDouble("points"), 0.001);
        assertEquals("Coins Credited", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noVideoIsOfferedOnceTheDailyLimitIsReached() {
        Map<String, Object> session = new HashMap<>();
        // A session count of 10 stamped with the current time must count as today's limit already
        // reached.
        session.put("session", 10);
        session.put("time", new Date().getTime());
        DocumentReference user = watchAVideo(session);
        assertEquals(100.0, user.get().getResult().getDouble("points"), 0.001);
        assertEquals("Daily Video Play Limit Reached", ShadowToast.getTextOfLatestToast());
    }
}
