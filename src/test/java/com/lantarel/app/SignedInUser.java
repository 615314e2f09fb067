/*
 * Seeds a Firestore user document with the caller's fields, a random uid and an invite link. It
 * marks the intro as seen and stores the uid as the signed-in user. It then loads app data and the
 * profile through APIManager, so activities built afterwards find them ready. The caller's map is
 * changed in place, and a later call replaces the signed-in user.
 */
package com.lantarel.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.dortara.SharedPreference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.repository.APIManager;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.UUID;

/** Test helper: a user document with the given fields and an invite link, as the app's user past the intro, profile and config loaded. */
final class SignedInUser {

    static DocumentReference create(Map<String, Object> fields) {
        Context context = RuntimeEnvironment.getApplication();
        // A random uid keeps users from different tests and calls apart in the shared store.
        String uid = "user" + UUID.randomUUID();
        fields.put("uid", uid);
        fields.put("invitelink", "https://links.app.example/" + uid);
        DocumentReference user = FirebaseFirestore.getInstance().collection("users").document(uid);
        user.set(fields);
        SharedPreference.setBoolean(context, "first_run", false);
        SharedPreference.setString(context, "user_id", uid);
        Robolectric.setupContentProvider(PicassoProvider.class);
        APIManager apiManager = new APIManager(context);
        apiManager.getAppData().refresh(context);
        apiManager.loadUserProfile(task -> { });
        // Runs the queued write, refresh and profile load, so their results are in place before
        // the caller builds an activity.
        shadowOf(Looper.getMainLooper()).idle();
        return user;
    }
}
