/*
 * Checks FAQActivity's two-level list: groups at the top, then a group's entries after it is
 * tapped, and a back button that first returns to the groups and then finishes the activity. The
 * rows helper flattens each visible list row into one string, so assertions compare plain text.
 * One test opens a FragmentFAQ for a group that has no entries to check the empty message. Another
 * adds a second Firestore header for the Coins group to check that the group is listed only once.
 */
package com.lantarel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.model.FAQModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FAQActivityTest {

    /** The texts of the list's rows, each row's shown text views joined. */
    private static List<String> rows(FAQActivity activity) {
        // Drains the main looper first, so pending loads and fragment changes are applied before
        // any row is read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.list);
        List<String> rows = new ArrayList<>();
        // Only laid-out child views are read, not adapter positions, so rows outside the list's
        // visible area are not counted.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            StringBuilder text = new StringBuilder();
            // Visible views are joined with " | " in the order paragraph, title,
            // store_description, and hidden ones are skipped; a row with one visible view yields
            // its text alone, as "Coins".
            for (int id : new int[]{R.id.paragraph, R.id.title, R.id.store_description}) {
                TextView view = row.findViewById(id);
                // isShown is true only when the view and all its ancestors are visible.
                if (view.isShown()) {
                    text.append(text.length() > 0 ? " | " : "").append(view.getText());
                }
            }
            rows.add(text.toString());
        }
        return rows;
    }

    @Test
    public void groupsOpenTheirEntriesAndBackReturns() {
        FAQActivity activity = Robolectric.buildActivity(FAQActivity.class).setup().get();
        assertEquals(List.of("Coins", "Redeem"), rows(activity));

        RecyclerView list = activity.findViewById(R.id.list);
        // Tapping the first group, Coins, replaces the list with that group's two entries and sets
        // the screen title to the group's name.
        list.getChildAt(0).performClick();
        List<String> entries = rows(activity);
        assertEquals(2, entries.size());
        assertEquals("How do I earn coins? | Play games, watch videos and spin the wheel. See help.", entries.get(0));
        assertEquals("When are coins credited? | At once, after each game or video.", entries.get(1));
        assertEquals("Coins", ((TextView) activity.findViewById(R.id.title)).getText().toString());

        // The first back returns to the group list; the second, made from the top level, finishes
        // the activity.
        activity.findViewById(R.id.back).performClick();
        assertEquals(List.of("Coins", "Redeem"), rows(activity));
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aGroupWithNoEntriesShowsTheEmptyMessage() {
        FAQActivity activity = Robolectric.buildActivity(FAQActivity.class).setup().get();
        FAQModel group = new FAQModel();
        group.setGroup("Nothing here");
        Bundle args = new Bundle();
        // The group reaches FragmentFAQ under the faqdata key. It is opened directly through
        // openFragment, not by tapping a row.
        args.putSerializable("faqdata", group);
        FragmentFAQ fragment = new FragmentFAQ();
        fragment.setArguments(args);
        activity.openFragment(fragment, "FragmentFAQ");
        // No rows, and the empty_text view is shown with the empty_message_5 string.
        assertEquals(List.of(), rows(activity));
        TextView empty = activity.findViewById(R.id.empty_text);
        assertTrue(empty.isShown());
        assertEquals(activity.getString(R.string.empty_message_5), empty.getText().toString());
    }

    @Test
    public void aGroupWithTwoHeadersIsListedOnce() {
        Map<String, Object> header = new HashMap<>();
        header.put("group", "Coins");
        header.put("title", "Coins");
        header.put("type", 1);
        header.put("status", true);
        header.put("order", 3);
        // A second active type-1 document with the group Coins, with order 3; the list must still
        // show Coins only once, next to Redeem.
        FirebaseFirestore.getInstance().collection("faq").document("coins-again").set(header);
        FAQActivity activity = Robolectric.buildActivity(FAQActivity.class).setup().get();
        assertEquals(List.of("Coins", "Redeem"), rows(activity));
        // Sets the added header's status to false after the check, leaving only the original Coins
        // header active.
        FirebaseFirestore.getInstance().collection("faq").document("coins-again").update("status", false);
    }
}
