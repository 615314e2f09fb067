/*
 * Queries Firestore auctions by country and state, and a user's bidders_new entries. Each document
 * is converted to BidModel or BidderModel, and the list is passed to the caller's listener. Closed
 * auctions come newest end_date first and live ones soonest end_date first. Closed auctions and
 * bidders are capped at 25 per query; live auctions have no cap. Every loader calls the listener
 * whether its query returned rows, returned none or failed, and a failed query also reaches
 * fallback through the failure listener.
 */
package com.repository;

import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.model.BidModel;
import com.model.BidderModel;

import java.util.ArrayList;

/**
 * Its lists live on the instance and grow with each call.
 */
@SuppressWarnings({"unchecked", "ConstantConditions"})
public class FreebiesManager {

    private final FirebaseFirestore firestore = FirebaseFirestore.getInstance();
    // Both auction loaders share this list and it is never cleared. For example, getClosedAuctions
    // returning 10 and then getLiveAuctions returning 4 hands the second listener one list of 14,
    // closed entries first.
    private final ArrayList bids = new ArrayList<>();
    private final ArrayList bidders = new ArrayList<>();

    private void onClosedAuctionsLoaded(OnSuccessListener listener, Task task) {
        // An empty or failed query leaves the list as it was, so the listener can receive earlier
        // results or an empty list.
        if (task.isSuccessful() && ((QuerySnapshot) task.getResult()).size() > 0) {
            for (QueryDocumentSnapshot documentSnapshot : (QuerySnapshot) task.getResult()) {
                BidModel bidModel = documentSnapshot.toObject(BidModel.class);
                bids.add(bidModel);
            }

            listener.onSuccess(bids);

        } else {
            listener.onSuccess(bids);
        }
    }
    private void onLiveAuctionsLoaded(OnSuccessListener listener, Task task) {
        if (task.isSuccessful() && ((QuerySnapshot) task.getResult()).size() > 0) {
            for (QueryDocumentSnapshot documentSnapshot : (QuerySnapshot) task.getResult()) {
                BidModel bidModel = documentSnapshot.toObject(BidModel.class);
                bids.add(bidModel);
            }
            listener.onSuccess(bids);

        } else {
            listener.onSuccess(bids);
        }
    }

    private void onBiddersLoaded(OnSuccessListener listener, Task task) {
        if (task.isSuccessful() && ((QuerySnapshot) task.getResult()).size() > 0) {
            for (QueryDocumentSnapshot documentSnapshot : (QuerySnapshot) task.getResult()) {
                BidderModel bidderModel = documentSnapshot.toObject(BidderModel.class);
                bidders.add(bidderModel);
            }
            // Logs how many bidder documents this query returned, not the total size of the list.
            Log.d("MyFreebies", String.valueOf(((QuerySnapshot) task.getResult()).size()));
            listener.onSuccess(bidders);

        } else {
            listener.onSuccess(bidders);
        }
    }

    public void getClosedAuctions(String country, OnSuccessListener listener, OnFailureListener fallback) {
        firestore.collection("auctions")
                .whereEqualTo("status", true)
                .whereEqualTo("auction_status", "closed")
                .whereArrayContains("country", country)
                .orderBy("end_date", Query.Direction.DESCENDING)
                .limit(25)
                .get()
                .addOnCompleteListener(task -> onClosedAuctionsLoaded(listener, task))
                .addOnFailureListener(fallback);
    }
    public void getLiveAuctions(String country, OnSuccessListener listener, OnFailureListener fallback) {
        // Same filters as the closed query, but with auction_status live, ascending order and no
        // limit.
        firestore.collection("auctions").whereEqualTo("status", true).whereEqualTo("auction_status", "live").whereArrayContains("country", country).orderBy("end_date", Query.Direction.ASCENDING).get().addOnCompleteListener(task -> onLiveAuctionsLoaded(listener, task)).addOnFailureListener(fallback);
    }
    public void getBidders(String uid,  OnSuccessListener listener, OnFailureListener fallback) {

        // Each call appends up to 25 more entries to bidders.
        firestore.collection("bidders_new")
                .whereEqualTo("disqualify", false)
                .whereEqualTo("uid", uid)
                .orderBy("created", Query.Direction.DESCENDING)
                .limit(25)
                .get()
                .addOnCompleteListener(task -> onBiddersLoaded(listener, task))
                .addOnFailureListener(fallback);
    }
}
