/*
 * Queries the "stores" collection for active stores in a country, optionally narrowed to one
 * category, sorted by commission from highest down. Each query's completion handler passes a
 * successful task to the completion listener and a failed task's exception to the failure
 * listener.
 */
package com.repository;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.dortara.AppConstants;

public class StoresManager implements AppConstants {

    private final FirebaseFirestore firestore = FirebaseFirestore.getInstance();
    private final String className = getClass().getName();

    public StoresManager() {
    }

    /**
     * Only a completion listener is attached here, so a failure reaches onFailureListener solely
     * through forwardTaskResult.
     */
    public void getStoresByCountry(String country, OnCompleteListener<QuerySnapshot> completeListener, OnFailureListener onFailureListener) {
        firestore.collection("stores").
                whereEqualTo("status", true).
                whereArrayContains("country", country).orderBy("commission", Query.Direction.DESCENDING).
                get().addOnCompleteListener(task -> forwardTaskResult(completeListener, onFailureListener, task));
    }

    private static void forwardTaskResult(OnCompleteListener<QuerySnapshot> completeListener, OnFailureListener onFailureListener, Task<QuerySnapshot> task) {
        if (task.isSuccessful()) {
            completeListener.onComplete(task);
        } else {
            onFailureListener.onFailure(task.getException());
        }
    }

    /**
     * Adds an equality filter on category to the country query. This variant also attaches
     * addOnFailureListener, so a failed query calls onFailureListener from
     * forwardCategoryTaskResult and again from notifyFailure.
     */
    public void getStoresByCountryAndCategory(String country, String category, OnCompleteListener<QuerySnapshot> completeListener, OnFailureListener onFailureListener) {
        firestore.collection("stores").
                whereEqualTo("status", true).
                whereEqualTo("category", category).
                whereArrayContains("country", country).orderBy("commission", Query.Direction.DESCENDING).
                get().addOnCompleteListener(task -> forwardCategoryTaskResult(completeListener, onFailureListener, task)).addOnFailureListener(e -> notifyFailure(onFailureListener, e));
    }

    private static void forwardCategoryTaskResult(OnCompleteListener<QuerySnapshot> completeListener, OnFailureListener onFailureListener, Task<QuerySnapshot> task) {
        if (task.isSuccessful()) {
            completeListener.onComplete(task);
        } else {
            onFailureListener.onFailure(task.getException());
        }
    }

    private static void notifyFailure(OnFailureListener onFailureListener, Exception e) {
        onFailureListener.onFailure(e);
    }

}
