/*
 * Loads active gifts for a country in two chained queries on the Firestore gifts collection. The
 * first matches gifts whose country_in lists the country. The second matches gifts listing ALL and
 * keeps one only when its country_ex text is not exactly the country. Both steps append to one
 * list that is never cleared, so repeated getGifts calls keep adding to the list the listener
 * receives.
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
public class GiftsRepository {

    private final FirebaseFirestore firestore = FirebaseFirestore.getInstance();
    private final ArrayList gifts = new ArrayList<>();

    private void onGiftsLoaded(OnSuccessListener listener, OnFailureListener fallback, String country,Task task) {
        // Both branches go on to the ALL query, so an empty or failed country query still ends
        // with the listener being called.
        if (task.isSuccessful() && ((QuerySnapshot) task.getResult()).size() > 0) {
            for (QueryDocumentSnapshot documentSnapshot : (QuerySnapshot) task.getResult()) {
                RewardsModel rewardsModel = documentSnapshot.toObject(RewardsModel.class);
                gifts.add(rewardsModel);
            }
            getAllGifts(listener, fallback, country);

        } else {

            getAllGifts(listener, fallback, country);
        }
    }

    private void onGiftsFiltered(String country, OnSuccessListener listener, Task task) {
        if (task.isSuccessful() && ((QuerySnapshot) task.getResult()).size() > 0) {
            for (QueryDocumentSnapshot documentSnapshot : (QuerySnapshot) task.getResult()) {
                RewardsModel rewardsModel = documentSnapshot.toObject(RewardsModel.class);
                // contentEquals compares the whole text, so a country_ex of A,B with country A is
                // not equal and the gift is kept.
                if(!rewardsModel.getCountry_ex().contentEquals(country)){
                    gifts.add(rewardsModel);
                }

            }
        }
        listener.onSuccess(gifts);
    }

    public void getGifts(String country, OnSuccessListener listener, OnFailureListener fallback) {
        firestore.collection("gifts").whereEqualTo("status", true).whereArrayContains("country_in", country).get().addOnCompleteListener(task -> onGiftsLoaded(listener, fallback, country,task)).addOnFailureListener(fallback);
    }
    // This method is public and can be called alone, in which case only ALL gifts are added to the
    // list.
    public void getAllGifts(OnSuccessListener listener, OnFailureListener fallback, String country) {
        firestore.collection("gifts").whereEqualTo("status", true).whereArrayContains("country_in", "ALL").get().addOnCompleteListener(task -> onGiftsFiltered(country, listener,task)).addOnFailureListener(fallback);
    }
}
