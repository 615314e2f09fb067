/*
 * Loads battles for a country from the Firestore battles collection in two chained steps. The
 * first query matches battles whose country_in lists the country. The second matches battles
 * listing ALL and keeps only those whose country_ex does not contain the country. Both steps
 * append to the one battles list, which the listener receives after the second step. Completed
 * battles come newest end_date first, up to 25 per query; active ones come soonest end_date first
 * with no limit. Single battles are read by document id, and a user's battle_players entries fill
 * a second shared list.
 */
package com.repository;

import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.model.BattleModel;
import com.model.BattlePlayers;

import java.util.ArrayList;

public class BattlesManager {

    private final FirebaseFirestore firestore = FirebaseFirestore.getInstance();
    /**
     * Shared by the completed and active loaders; each loader starts it afresh.
     */
    private final ArrayList battles = new ArrayList<>();
    /**
     * getBattlePlayers clears this list before each query and hands the same instance to the
     * listener, so a later call empties the list an earlier listener was given.
     */
    private final ArrayList battlePlayers = new ArrayList<>();

    // Country-specific results are collected first, then the "ALL" query appends to the same list
    private void onCompletedBattlesLoaded(OnSuccessListener listener, OnFailureListener fallback, String country, Task task) {
        // This runs whether the task succeeded or not, so an empty or failed country query still
        // goes on to the ALL query. On failure the failure listener also calls fallback, so the
        // caller can receive both fallback and listener.
        if (task.isSuccessful() && ((QuerySnapshot) task.getResult()).size() > 0) {
            for (QueryDocumentSnapshot documentSnapshot : (QuerySnapshot) task.getResult()) {
                BattleModel bidModel = documentSnapshot.toObject(BattleModel.class);
                battles.add(bidModel);
            }
            getCompletedBattlesAll(listener, fallback, country);
        } else {
            getCompletedBattlesAll(listener, fallback, country);
        }
    }
    private void onActiveBattlesLoaded(OnSuccessListener listener, OnFailureListener fallback, String country, Task task) {
        if (task.isSuccessful() && ((QuerySnapshot) task.getResult()).size() > 0) {
            for (QueryDocumentSnapshot documentSnapshot : (QuerySnapshot) task.getResult()) {
                BattleModel bidModel = documentSnapshot.toObject(BattleModel.class);
                battles.add(bidModel);
            }

        }
        getActiveBattlesAll(listener, fallback, country);
    }
    private static void onBattleLoaded(OnSuccessListener listener, DocumentSnapshot documentSnapshot) {
        // A missing document is reported as a success with null, so the listener must handle a
        // null battle rather than expect fallback.
        if (documentSnapshot.exists()) {
            BattleModel bidderModel = documentSnapshot.toObject(BattleModel.class);
            listener.onSuccess(bidderModel);
        } else {
            listener.onSuccess(null);
        }
    }
    private static void onBattleError(OnFailureListener fallback, Exception e) {
        Log.e("BattleRepo", e.getMessage());
        fallback.onFailure(e);
    }


    // Skips battles that exclude the given country
    private void onCompletedBattlesFiltered(String country, OnSuccessListener listener, Task task) {
        // The list ends with country results first and then the kept ALL results, each block in
        // its own query order, so the whole list is not sorted by end_date. Example: 25 country
        // battles plus 25 ALL battles, 3 of which list the country in country_ex, gives 47
        // entries.
        if (task.isSuccessful() && ((QuerySnapshot) task.getResult()).size() > 0) {
            for (QueryDocumentSnapshot documentSnapshot : (QuerySnapshot) task.getResult()) {
                BattleModel bidModel = documentSnapshot.toObject(BattleModel.class);
                // getCountry_ex is called on every ALL result, so each such document must map to a
                // non-null country_ex.
                if(!bidModel.getCountry_ex().contains(country)){
                    battles.add(bidModel);
                }


            }
        }
        listener.onSuccess(battles);
    }
    private void onActiveBattlesFiltered(String country, OnSuccessListener listener, Task task) {
        // This query has no limit, so the list can hold every active battle from both queries.
        if (task.isSuccessful() && ((QuerySnapshot) task.getResult()).size() > 0) {
            for (QueryDocumentSnapshot documentSnapshot : (QuerySnapshot) task.getResult()) {
                BattleModel bidderModel = documentSnapshot.toObject(BattleModel.class);
                if(!bidderModel.getCountry_ex().contains(country)) {
                    battles.add(bidderModel);
                }
            }
        }
        listener.onSuccess(battles);
    }
    private void onBattlePlayersLoaded(OnSuccessListener listener, Task task) {
        // An empty or failed query still calls the listener, with the cleared list left empty.
        if (task.isSuccessful() && ((QuerySnapshot) task.getResult()).size() > 0) {
            for (QueryDocumentSnapshot documentSnapshot : (QuerySnapshot) task.getResult()) {
                BattlePlayers bidderModel = documentSnapshot.toObject(BattlePlayers.class);
                battlePlayers.add(bidderModel);
            }

        }
        listener.onSuccess(battlePlayers);
    }

    public void getCompletedBattles(String country, OnSuccessListener listener, OnFailureListener fallback) {
        // Clearing here, and not in the ALL step, is what lets the second step append to the first
        // step's results. Calling getCompletedBattlesAll directly skips the clear and appends to
        // whatever the list already holds.
        battles.clear();
        // Firestore needs a composite index for equality and array-contains filters combined with
        // an orderBy on another field; without one the query task fails.
        firestore.collection("battles")
                .whereEqualTo("status", true)
                .whereEqualTo("battle_status", false)
                .whereArrayContains("country_in", country)
                .orderBy("end_date", Query.Direction.DESCENDING)
                .limit(25)
                .get()
                .addOnCompleteListener(task -> onCompletedBattlesLoaded(listener, fallback, country, task))
                .addOnFailureListener(fallback);
    }
    public void getActiveBattles(String country, OnSuccessListener listener, OnFailureListener fallback) {
        battles.clear();
        firestore.collection("battles")
                .whereEqualTo("status", true)
                .whereEqualTo("battle_status", true)
                .whereArrayContains("country_in", country)
                .orderBy("end_date", Query.Direction.ASCENDING)
                .get()
                .addOnCompleteListener(task -> onActiveBattlesLoaded(listener, fallback, country, task))
                .addOnFailureListener(fallback);
    }
    public void getBattle(String auctionHash, OnSuccessListener listener, OnFailureListener fallback) {
        firestore.collection("battles")
                .document(auctionHash)
                .get()
                .addOnSuccessListener(documentSnapshot -> onBattleLoaded(listener, documentSnapshot))
                .addOnFailureListener(e -> onBattleError(fallback, e));
    }


    public void getCompletedBattlesAll(OnSuccessListener listener, OnFailureListener fallback, String country) {
        firestore.collection("battles")
                .whereEqualTo("status", true)
                .whereEqualTo("battle_status", false)
                .whereArrayContains("country_in", "ALL")
                .orderBy("end_date", Query.Direction.DESCENDING)
                .limit(25)
                .get()
                .addOnCompleteListener(task -> onCompletedBattlesFiltered(country, listener, task))
                .addOnFailureListener(fallback);
    }

    public void getActiveBattlesAll(OnSuccessListener listener, OnFailureListener fallback, String country) {
        firestore.collection("battles")
                .whereEqualTo("status", true)
                .whereEqualTo("battle_status", true)
                .whereArrayContains("country_in", "ALL")
                .orderBy("end_date", Query.Direction.ASCENDING)
                .get()
                .addOnCompleteListener(task -> onActiveBattlesFiltered(country, listener, task))
                .addOnFailureListener(fallback);
    }

    public void getBattlePlayers(String uid,  OnSuccessListener listener, OnFailureListener fallback) {
        battlePlayers.clear();

        // Returns every non-disqualified entry for the uid, newest created first, with no limit.
        firestore.collection("battle_players")


                .whereEqualTo("disqualify", false)
                .whereEqualTo("uid", uid)
                .orderBy("created", Query.Direction.DESCENDING)
                .get()
                .addOnCompleteListener(task -> onBattlePlayersLoaded(listener, task))
                .addOnFailureListener(fallback);
    }
}
