/*
 * Loads active surveys ordered by points from highest down into a list held by the repository,
 * then hands that list to the success listener.
 */
package com.repository;

import android.content.Context;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.model.SurveyModel;

import java.util.ArrayList;
import java.util.List;

public class SurveyRepository {

    private final ArrayList surveys;
    private final FirebaseFirestore firestore;

    public SurveyRepository(FirebaseFirestore firestore, Context context) {
        this.firestore = firestore;
        this.surveys = new ArrayList();
    }

    public void loadSurveys(OnSuccessListener<List<SurveyModel>> listener, OnFailureListener onFailureListener) {
        firestore.collection("survey").whereEqualTo("status", true).orderBy("points", Query.Direction.DESCENDING).get()
                .addOnCompleteListener(task -> handleSurveysResult(listener, task)).addOnFailureListener(onFailureListener);

    }

    /**
     * onSuccess is called even when the query failed or matched nothing, with the list as it
     * stands. The failure listener only hears about a failure through addOnFailureListener.
     */
    private void handleSurveysResult(OnSuccessListener<List<SurveyModel>> listener, Task task) {
        if (task.isSuccessful() && ((QuerySnapshot) task.getResult()).size() > 0) {
            for (QueryDocumentSnapshot document : (QuerySnapshot) task.getResult()) {
                SurveyModel model = document.toObject(SurveyModel.class);
                surveys.add(model);
            }
        }
        listener.onSuccess(surveys);

    }

}
