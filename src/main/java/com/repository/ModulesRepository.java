/*
 * Collects the active modules for one country, then appends those targeted at every country,
 * leaving out any whose package is already installed on the device. The two Firestore queries run
 * one after the other. The country query's completion handler starts the "ALL" query, and that
 * query's completion hands the gathered list to the listener. Both handlers add to a single
 * modules list that the constructor creates.
 */
package com.repository;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.model.ModulesModel;

import java.util.ArrayList;
import java.util.List;

public class ModulesRepository {

    /**
     * Shared result list: entries from the country query come first, ordered by weight from
     * highest down, followed by the "ALL" entries.
     */
    private final ArrayList modules;
    private final FirebaseFirestore firestore;
    private final Context context;

    public ModulesRepository(FirebaseFirestore firestore, Context context) {
        this.firestore = firestore;
        this.modules = new ArrayList();
        this.context = context;
    }

    // Loads the modules for the given country first, then the ones marked for all countries
    public void loadModulesByCountry(String country, OnSuccessListener<List<ModulesModel>> listener, OnFailureListener onFailureListener) {
        firestore.collection("module").whereEqualTo("status", true)
                .whereArrayContains("country", country).orderBy("weight", Query.Direction.DESCENDING)
                .get().addOnCompleteListener(task -> addModulesAndFetchAll(listener, onFailureListener, task)).addOnFailureListener(onFailureListener);

    }

    /**
     * A failed or empty country query still goes on to the "ALL" query, so the caller can receive
     * the all-country modules alone.
     */
    private void addModulesAndFetchAll(OnSuccessListener<List<ModulesModel>> listener, OnFailureListener onFailureListener, Task task) {
        if (task.isSuccessful() && ((QuerySnapshot) task.getResult()).size() > 0) {
            for (QueryDocumentSnapshot document : (QuerySnapshot) task.getResult()) {
                ModulesModel model = document.toObject(ModulesModel.class);
                // Modules pointing to an app that is already installed are skipped
                if (model.getPackage_id() != null) {
                    if (!isPackageInstalled(model.getPackage_id())) modules.add(model);
                } else {
                    modules.add(model);
                }
            }
            fetchAllModules(listener, onFailureListener);
        } else {
            fetchAllModules(listener, onFailureListener);
        }
    }

    private void fetchAllModules(OnSuccessListener<List<ModulesModel>> listener, OnFailureListener onFailureListener) {
        // This query has no orderBy, so the "ALL" modules come in the store's default order rather
        // than by weight.
        firestore.collection("module").whereEqualTo("status", true)
                .whereArrayContains("country", "ALL").get().addOnCompleteListener(task -> handleModulesResult(listener, task)).addOnFailureListener(onFailureListener);
    }

    /**
     * The listener gets onSuccess even when this query fails or matches nothing, and it receives
     * whatever the country query already added.
     */
    private void handleModulesResult(OnSuccessListener<List<ModulesModel>> listener, Task task) {
        if (task.isSuccessful() && ((QuerySnapshot) task.getResult()).size() > 0) {
            for (QueryDocumentSnapshot document : (QuerySnapshot) task.getResult()) {
                ModulesModel model = document.toObject(ModulesModel.class);
                if (model.getPackage_id() != null) {
                    if (!isPackageInstalled(model.getPackage_id())) modules.add(model);
                } else {
                    modules.add(model);
                }
            }
            listener.onSuccess(modules);
        } else {
            listener.onSuccess(modules);
        }
    }

    /**
     * getPackageInfo with flags 0 throws NameNotFoundException when the package is unknown to the
     * PackageManager, and that exception is read as not installed.
     */
    private boolean isPackageInstalled(String packageId) {
        PackageManager packageManager = this.context.getPackageManager();
        try {
            packageManager.getPackageInfo(packageId, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}
