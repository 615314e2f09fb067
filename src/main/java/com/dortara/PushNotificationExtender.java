/*
 * Extends a notification builder so push notifications get the app's primary colour and its small
 * icon.
 */
package com.dortara;

import android.content.Context;
import android.support.v4.app.NotificationCompat;

import androidx.core.content.ContextCompat;

import com.lantarel.app.R;

/**
 * Gives the app's push notifications its colour and the coins icon.
 */
public class PushNotificationExtender implements NotificationCompat.Extender {

    private final Context context;

    public PushNotificationExtender(Context context) {
        this.context = context;
    }

    @Override
    public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {
        // Returns the same builder, so further builder calls can be chained after extend.
        return builder.setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .setSmallIcon(android.R.drawable.stat_notify_chat);
    }
}
