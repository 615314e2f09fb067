/*
 * Loads active entries from the Firestore gifts_new collection for a country in two chained
 * queries. The first matches entries whose country_in lists the country. The second matches
 * entries listing ALL and drops those whose country_ex text equals the country exactly. Both map
 * documents to RewardsModel and append them to one influencers list that no call clears, and the
 * listener receives the accumulated list.
 */
package com.repository;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.model.RewardsModel;

import java.util.ArrayList;

@SuppressWarnings({"unchecked", "ConstantConditions"})
public class InfluencersRepository {

    private final FirebaseFirestore firestore = FirebaseFirestore.getInstance();
    // Because this list is never cleared, a second getInfluencers call returns the first call's
    // entries followed by the new ones; for example, 6 entries and then 6 more gives a list of 12.
    private final ArrayList influencers = new ArrayList<>();

    private void onInfluencersLoaded(OnSuccessListener listener, OnFailureListener fallback, String country, Task task) {
        // Empty or failed results still lead to the ALL query, and a failure also calls fallback
        // through the failure listener.
        if (task.isSuccessful() && ((QuerySnapshot) task.getResult()).size() > 0) {
            for (QueryDocumentSnapshot documentSnapshot : (QuerySnapshot) task.getResult()) {
                RewardsModel rewardsModel = documentSnapshot.toObject(RewardsModel.class);
                influencers.add(rewardsModel);
            }
            getAllInfluencers(listener, fallback, country);

        } else {

            getAllInfluencers(listener, fallback, country);
        }
    }
    private void onInfluencersFiltered(String country, OnSuccessListener listener, Task task) {
        if (task.isSuccessful() && ((QuerySnapshot) task.getResult()).size() > 0) {
            for (QueryDocumentSnapshot documentSnapshot : (QuerySnapshot) task.getResult()) {
                RewardsModel rewardsModel = documentSnapshot.toObject(RewardsModel.class);
                if(!rewardsModel.getCountry_ex().contentEquals(country)){
                    influencers.add(rewardsModel);
                }

            }
        }
        listener.onSuccess(influencers);
    }

    public void getInfluencers(String country, OnSuccessListener listener, OnFailureListener fallback) {
        firestore.collection("gifts_new").whereEqualTo("status", true).whereArrayContains("country_in", country).get().addOnCompleteListener(task -> onInfluencersLoaded(listener, fallback, country,task)).addOnFailureListener(fallback);

    }
    // This method is public and can be called alone; then only ALL entries that pass the
    // country_ex check are appended.
    public void getAllInfluencers(OnSuccessListener listener, OnFailureListener fallback, String country) {
        firestore.collection("gifts_new").whereEqualTo("status", true).whereArrayContains("country_in", "ALL").get().addOnCompleteListener(task -> onInfluencersFiltered(country, listener,task)).addOnFailureListener(fallback);
    }
}
