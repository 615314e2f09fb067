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
 * Like BattlesManager, its lists live on the instance and grow with each call.
 */
@SuppressWarnings({"unchecked", "ConstantConditions"})
public class FreebiesManager {

    private final FirebaseFirestore firestore = FirebaseFirestore.h();
    private final ArrayList bids = new ArrayList<>();
    private final ArrayList bidders = new ArrayList<>();

    // A failed query is handed to the listener as a success with the current list; the failure
    // listener may fire as well.
    private void onClosedAuctionsLoaded(OnSuccessListener listener, Task task) {
        if (task.isSuccessful() && ((QuerySnapshot) task.getResult()).size() > 0) {
            for (QueryDocumentSnapshot documentSnapshot : (QuerySnapshot) task.getResult()) {
                BidModel bidModel = documentSnapshot.o(BidModel.class);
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
                BidModel bidModel = documentSnapshot.o(BidModel.class);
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
                BidderModel bidModel = documentSnapshot.o(BidderModel.class);
                bidders.add(bidModel);
            }
            // Logs only the size of this page, not the total collected.
            Log.d("MyFreebies", String.valueOf(((QuerySnapshot) task.getResult()).size()));
            listener.onSuccess(bidders);

        } else {
            listener.onSuccess(bidders);
        }
    }

    // Matches on country exactly, with no "ALL" fallback, unlike the battle and gift loaders.
    public void getClosedAuctions(String country, OnSuccessListener listener, OnFailureListener fallback) {
        firestore.c("auctions")
                .D("status", true)
                .D("auction_status", "closed")
                .C("country", country)
                .q("end_date", Query.Direction.DESCENDING)
                .n(25)
                .g()
                .addOnCompleteListener(task -> onClosedAuctionsLoaded(listener, task))
                .addOnFailureListener(fallback);
    }
    public void getLiveAuctions(String country, OnSuccessListener listener, OnFailureListener fallback) {
        firestore.c("auctions").D("status", true).D("auction_status", "live").C("country", country).q("end_date", Query.Direction.ASCENDING).g().addOnCompleteListener(task -> onLiveAuctionsLoaded(listener, task)).addOnFailureListener(fallback);
    }
    public void getBidders(String uid,  OnSuccessListener listener, OnFailureListener fallback) {

        // Limited to the 25 newest; reusing the instance keeps adding further rows.
        firestore.c("bidders_new")
                .D("disqualify", false)
                .D("uid", uid)
                .q("created", Query.Direction.DESCENDING)
                .n(25)
                .g()
                .addOnCompleteListener(task -> onBiddersLoaded(listener, task))
                .addOnFailureListener(fallback);
    }
}
