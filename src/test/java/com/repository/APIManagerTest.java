package com.repository;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.dortara.AppDataManager;
import com.dortara.SharedPreference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class APIManagerTest {

    private Context context;
    private DocumentReference user;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // A random id gives each test its own user document, since the store is one process-wide
        // instance that keeps its documents between tests.
        String uid = "checkin-" + UUID.randomUUID();
        SharedPreference.setString(context, "user_id", uid);
        new AppDataManager(context).refresh(context);
        // Idling runs whatever refresh posted to the main looper before any check-in starts.
        shadowOf(Looper.getMainLooper()).idle();
        user = FirebaseFirestore.getInstance().collection("users").document(uid);
    }

    /** Checks in 10 coins for a user with 100 points whose last game check-in was as given. */
    private String gameCheckin(long secondsAgo, int session) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("points", 100.0);
        // A negative secondsAgo means no earlier check-in, so the gameCheckin map is left out
        // entirely.
        if (secondsAgo >= 0) {
            Map<String, Object> checkin = new HashMap<>();
            // Stored in epoch milliseconds; for example, 120 seconds ago is now minus 120000.
            checkin.put("time", System.currentTimeMillis() - secondsAgo * 1000);
            checkin.put("session", session);
            fields.put("gameCheckin", checkin);
        }
        user.set(fields);
        // The one-element array lets the lambdas hand the answer out. An error becomes "error "
        // plus the exception, so it fails the equality checks visibly.
        String[] result = new String[1];
        new APIManager(context).applyGameCheckin("Bubble Pop", 10, answer -> result[0] = answer,
                e -> result[0] = "error " + e);
        // Callbacks complete on the main thread, so result[0] stays null until the looper is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }

    private DocumentSnapshot userNow() {
        // get completes at once in the in-memory store, so getResult needs no wait.
        return user.get().getResult();
    }

    @Test
    public void firstGameOfTheDayCreditsAndRecordsIt() {
        assertEquals("success", gameCheckin(-1, 0));
        // 100 seeded points plus 10 credits.
        assertEquals(110, userNow().getLong("points").longValue());
        // With no earlier check-in, the session count starts at 1.
        assertEquals(1, userNow().getLong("gameCheckin.session").longValue());
        QueryDocumentSnapshot transaction = user.collection("transactions").get().getResult().iterator().next();
        assertEquals(9, transaction.getLong("type").longValue());
        assertEquals("Bubble Pop", transaction.getString("sdk_name"));
        assertEquals(10, transaction.getLong("credits").longValue());
    }

    @Test
    public void laterGameWithinTheLimitCountsTheSession() {
        // Two minutes after the last check-in, with 2 sessions counted, is allowed, and the
        // session goes from 2 to 3.
        assertEquals("success", gameCheckin(120, 2));
        assertEquals(110, userNow().getLong("points").longValue());
        assertEquals(3, userNow().getLong("gameCheckin.session").longValue());
    }

    @Test
    public void gamePastTheDailyLimitIsRefused() {
        // With 5 sessions already counted the daily limit is reached, so nothing is credited and
        // no transaction is written.
        assertEquals("limit", gameCheckin(120, 5));
        assertEquals(100, userNow().getLong("points").longValue());
        assertEquals(0, user.collection("transactions").get().getResult().size());
    }

    @Test
    public void gameTooSoonAfterTheLastIsRefused() {
        // Ten seconds after the last check-in is refused as too soon, even with only 1 session
        // counted.
        assertEquals("frequent", gameCheckin(10, 1));
        assertEquals(100, userNow().getLong("points").longValue());
    }
}
