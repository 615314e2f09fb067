/*
 * Receives push messages and token refreshes from Firebase Cloud Messaging. A refreshed token is
 * stored in shared preferences under "fcmtoken". Each data message has its fields passed to
 * MainActivity.handlePushData and is then shown as a local notification.
 */
package com.belbetor;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lantarel.app.MainActivity;
import com.dortara.NotificationUtils;
import com.dortara.SharedPreference;

public class FirebaseMessaging extends FirebaseMessagingService {
    @Override
    public void onNewToken(String token) {
        Log.d("MyFirebaseMsgService", "Refreshed token");

        // Overwrites the earlier token, so the preference holds the most recently issued one.
        SharedPreference.setString(getApplicationContext() , "fcmtoken", token);
    }

    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {

        if(remoteMessage != null)
        {
            String title = remoteMessage.getData().get("dtitle");
            String message = remoteMessage.getData().get("dbody");
            String amount = remoteMessage.getData().get("balance");
            String coins = remoteMessage.getData().get("points");
            String type = remoteMessage.getData().get("type");
            // Runs before the notification is built, so the payload is handled even if showing the
            // notification throws; keys missing from the data map arrive here as null.
            MainActivity.handlePushData(getApplicationContext(), message, amount, coins, type);

            notifier = new NotificationUtils(getApplicationContext());
            try {
                notifier.showNotification(title, message, null);
            }
            catch (Exception e)
            {}
        }
    }
    private NotificationUtils notifier;
}
