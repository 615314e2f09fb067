/*
 * Runs the messaging service under Robolectric with a stored user, a new token and a data push,
 * then checks the saved token, the user's balance and the text of the posted notification.
 */
package com.belbetor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.dortara.SharedPreference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.messaging.RemoteMessage;
import com.repository.APIManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class FirebaseMessagingTest {

    @Test
    public void aPushShowsItsMessageAndReloadsTheUsersCoins() {
        Context context = RuntimeEnvironment.getApplication();
        // A random suffix keeps each run's user document apart from earlier ones.
        String uid = "pushed" + UUID.randomUUID();
        Map<String, Object> fields = new HashMap<>();
        fields.put("points", 10.0);
        DocumentReference user = FirebaseFirestore.getInstance().collection("users").document(uid);
        user.set(fields);
        SharedPreference.setString(context, "user_id", uid);
        // Points move from 10 to 60, a rise of the 50 the push reports, so the balance check can
        // tell the reloaded value from the original 10.
        user.update("points", 60.0);

        FirebaseMessaging service = Robolectric.buildService(FirebaseMessaging.class).create().get();
        service.onNewToken("token-1");
        Bundle data = new Bundle();
        data.putString("dtitle", "Coins Update");
        data.putString("dbody", "50 coins were credited");
        data.putString("points", "50");
        service.onMessageReceived(new RemoteMessage(data));
        // Runs the tasks queued on the main looper, so work posted by the service finishes before
        // the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("token-1", SharedPreference.getString(context, "fcmtoken", ""));
        assertEquals(60, new APIManager(context).getUserData().getBalance());
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        // android.text is the extras key that holds a notification's main text; get(0) needs at
        // least one notification to have been posted.
        assertEquals("50 coins were credited", shadowOf(notifications).getAllNotifications().get(0)
                .extras.getString("android.text"));
    }
}
