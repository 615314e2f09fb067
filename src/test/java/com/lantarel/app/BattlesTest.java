/*
 * Walks a signed-in user from Home's battles card into BattleActivity, joins the first live battle
 * and checks what the join stores in Firestore. The count of battle b1's players is read before
 * joining. After the join the test checks four things: the started game link carries the user id
 * and battle id, the count rose by exactly one, and a battle_players document keyed by user id
 * followed by battle id exists. Last, a freshly built BattleActivity must list one battle on its
 * third page.
 */
package com.lantarel.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BattlesTest {

    /**
     * Reassigned within the test: first the activity started from Home's intent, then a fresh one
     * built with no intent.
     */
    private BattleActivity battles;

    /**
     * Runs every task queued on the main looper, so Firestore callbacks and posted UI work finish
     * before the next step or assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }


    @Test
    public void joiningALiveBattleCountsThePlayerAndOpensTheGameForThem() {
        Map<String, Object> fields = new HashMap<>();
        fields.put("status", true);
        fields.put("points", 0.0);
        DocumentReference user = SignedInUser.create(fields);
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        // Captured before joining, so the later assertion can check that the join added exactly
        // one player.
        long players = firestore.collection("battles").document("b1").get().getResult().getLong("players");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        home.findViewById(R.id.battles).performClick();
        battles = Robolectric.buildActivity(BattleActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        idle();
        assertEquals(1, Shown.list(battles, FragmentBattleWinners.class, R.id.recycler_view).getAdapter().getItemCount());

        // Tapping the first live battle opens its detail, whose cta_card performs the join and
        // starts the game.
        Shown.list(battles, FragmentBattlesLive.class, R.id.recycler_view).findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        battles.findViewById(R.id.cta_card).performClick();
        idle();

        Intent game = shadowOf(battles).getNextStartedActivity();
        // The game link ends with the uid and battleId query parameters, in that order.
        assertEquals("https://games.app.example/sprint?uid=" + user.getId() + "&battleId=b1", game.getDataString());
        assertEquals(players + 1, (long) firestore.collection("battles").document("b1").get().getResult().getLong("players"));
        assertEquals(true, firestore.collection("battle_players").document(user.getId() + "b1").get().getResult().exists());

        battles = Robolectric.buildActivity(BattleActivity.class).setup().get();
        idle();
        ((ViewPager) battles.findViewById(R.id.pager)).setCurrentItem(2);
        idle();
        assertEquals(1, Shown.list(battles, FragmentMyBattles.class, R.id.dealsView).getAdapter().getItemCount());
    }
}
