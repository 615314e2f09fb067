/*
 * Returns a game list of one of two kinds. It reads the list from SharedPreference as JSON when a
 * cached copy exists and its stored version is at least the current app data version. Otherwise it
 * queries the Firestore collection that the app data names. getGames picks the collection, cache
 * key and version key. onGamesLoaded writes the fetched list and current data version back under
 * those keys before passing the list on, so the next call can use the cache.
 */
package com.repository;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dortara.AppConstants;
import com.dortara.SharedPreference;
import com.model.GameModel;

import java.lang.reflect.Type;
import java.util.ArrayList;

@SuppressWarnings({"unchecked", "ConstantConditions"})
public class GamesManager implements AppConstants {

    private final String logTag = getClass().getName();
    private final FirebaseFirestore firestore = FirebaseFirestore.getInstance();

    // games is a new list from each getGames call, so nothing carries over between calls. An empty
    // result is cached as the JSON text [], which is not empty, so later calls serve an empty list
    // from the cache until the app data version rises.
    private void onGamesLoaded(ArrayList games, Context context, APIManager apiManager, String cacheKey, String versionKey, OnSuccessListener listener, OnFailureListener fallback, Task task) {
        if (task.isSuccessful()) {

            for (QueryDocumentSnapshot documentSnapshot : (QuerySnapshot) task.getResult()) {
                GameModel gameModel = documentSnapshot.toObject(GameModel.class);
                games.add(gameModel);
            }

            // Cache the list together with the data version it was loaded for
            Gson gson = new GsonBuilder().setDateFormat("MMM d, yyyy HH:mm:ss a").create();
            SharedPreference.setString(context, cacheKey, gson.toJson(games));
            SharedPreference.setInt(context, versionKey, apiManager.getAppData().getDataVersion());

            listener.onSuccess(games);

        } else {
            Log.d(logTag, "Error getting documents: ", task.getException());
            fallback.onFailure(task.getException());
        }
    }

    // type 1 selects the regular collection and keys; any other value, such as 0 or 2, selects the
    // pro ones.
    public void getGames(int type, Context context, OnSuccessListener listener, OnFailureListener fallback) {
        ArrayList<GameModel> gameModels = new ArrayList<>();

        APIManager apiManager = new APIManager(context);

        String table;
        String cacheKey;
        String versionKey;
        if (type == 1) {
            table = apiManager.getAppData().getGamesCollection();
            cacheKey = "game_data";
            versionKey = "data_version";
        } else {
            table = apiManager.getAppData().getProGamesCollection();
            cacheKey = "game_data_pro";
            versionKey = "data_version_pro";
        }
        String data = SharedPreference.getString(context, cacheKey, "");

        // A version never stored reads as 1.
        int dataVersion = SharedPreference.getInt(context, versionKey, 1);

        // Example: a cached version 3 against app data version 4 refetches; 4 against 4, or 5
        // against 4, serves the cache.
        if (!data.isEmpty() && (dataVersion >= apiManager.getAppData().getDataVersion())) {
            Log.d(logTag, "data exist");

            String gameCache = SharedPreference.getString(context, cacheKey, "");
            if (!gameCache.isEmpty()) {

                Gson gson = new Gson();
                // A TypeToken is needed because ArrayList<GameModel> loses its element type at
                // runtime, and Gson would otherwise build generic maps instead of GameModel
                // objects.
                Type listType = new TypeToken<ArrayList<GameModel>>() {
                }.getType();
                ArrayList<GameModel> games = gson.fromJson(gameCache, listType);
                listener.onSuccess(games);

            } else {
                Log.d(logTag, "Error getting documents: ");
                listener.onSuccess(null);
            }

        } else {

            Log.d(logTag, "data new");
            // No failure listener is attached here; a failed query reaches fallback through the
            // unsuccessful branch of onGamesLoaded.
            firestore.collection(table)
                    .whereEqualTo("status", true)
                    .orderBy("date", Query.Direction.DESCENDING)
                    .get()
                    .addOnCompleteListener(task -> onGamesLoaded(gameModels, context, apiManager, cacheKey, versionKey, listener, fallback, task));

        }
    }
}
