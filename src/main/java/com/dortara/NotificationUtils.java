/*
 * Shows a notification on the app's single channel, which opens the given intent when tapped if
 * one is given. The channel is created before each notification on Android 8 and later, and each
 * notification gets an id taken from the clock.
 */
package com.dortara;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

/**
 * Shows the app's notifications on its one channel.
 */
public class NotificationUtils {

    private static final String CHANNEL_ID = "coins";
    private final Context context;

    public NotificationUtils(Context context) {
        this.context = context;
    }

    /** Shows a notification that opens the given intent, or nothing when it is null. */
    public void showNotification(String title, String body, Intent intent) {
        // Notification channels exist only from Android 8 (O) onward. Creating a channel that
        // already exists leaves it in place, so repeating this on every call is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Coins", NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true);
        if (intent != null) {
            // FLAG_IMMUTABLE means the notification's intent can't be filled in by others. With
            // request code 0, each call reuses the same pending-intent slot.
            builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
        }
        // An id taken from the current time in milliseconds normally keeps a new notification from
        // replacing an earlier one.
        NotificationManagerCompat.from(context).notify((int) System.currentTimeMillis(), builder.build());
    }
}
