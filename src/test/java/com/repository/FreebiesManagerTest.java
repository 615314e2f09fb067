/*
 * Seeds the auctions collection with 27 closed Q1 auctions, one live Q1 auction and one closed Q2
 * auction. It then checks that getClosedAuctions("Q1") returns only the closed Q1 ones, capped at
 * 25, newest end date first.
 */
package com.repository;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.model.BidModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FreebiesManagerTest {

    private static void auction(CollectionReference auctions, String id, String status, String country, long endDate) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("id", id);
        fields.put("title", id);
        fields.put("status", true);
        fields.put("auction_status", status);
        // Each auction lists two countries, so a match has to come from an element of the array
        // and not from the whole value.
        fields.put("country", Arrays.asList("ZZ", country));
        fields.put("end_date", new Date(endDate));
        auctions.document(id).set(fields);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void closedAuctionsOfTheCountryComeNewestFirstUpToTwentyFive() {
        CollectionReference auctions = FirebaseFirestore.getInstance().collection("auctions");
        for (int i = 0; i < 27; i++) {
            // (i * 7) % 27 reaches each of 0..26 exactly once, in scrambled order, because 7 and
            // 27 share no factor (i=4 gives 1). The end dates are therefore distinct multiples of
            // a million ms, stored out of order.
            auction(auctions, "closed-q1-" + i, "closed", "Q1", 1_000_000L * ((i * 7) % 27));
        }
        // These end dates are later than any closed Q1 auction, so a missing status or country
        // filter would put these auctions at the head of the list.
        auction(auctions, "live-q1", "live", "Q1", 5_000_000_000L);
        auction(auctions, "closed-q2", "closed", "Q2", 5_000_000_000L);

        List<BidModel>[] found = new List[1];
        new FreebiesManager().getClosedAuctions("Q1", list -> found[0] = (List<BidModel>) list, e -> { });
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(25, found[0].size());
        for (int i = 0; i < 25; i++) {
            // Position 0 holds 26 million ms and position 24 holds 2 million; the auctions ending
            // at 1 million and 0 fall past the limit of 25.
            assertEquals(1_000_000L * (26 - i), found[0].get(i).getEnd_date().getTime());
        }
    }
}
