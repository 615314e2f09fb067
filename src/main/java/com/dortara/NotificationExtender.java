/*
 * Turns each incoming OneSignal push into a displayed notification and, for four recognised push
 * types, a stored PushModel record. onCreate creates the store. onNotificationProcessing displays
 * the notification first and then parses its extra data, because the saved record needs the
 * Android notification id returned by the display call. Parsed values pass through instance
 * fields, which are shared by every notification this service instance handles.
 */
package com.dortara;

import com.model.PushModel;
import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationDisplayedResult;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OSNotificationReceivedResult;

import org.json.JSONException;

public class NotificationExtender extends NotificationExtenderService {

    /**
     * Result of the latest display call; its androidNotificationId ties the saved record to the
     * notification on screen.
     */
    private OSNotificationDisplayedResult notifData;
    /**
     * Created in onCreate, before any notification is processed; buildPushModel saves through it.
     */
    private PushModelStore modelStore;
    /**
     * Filled from the payload's extra data and never cleared between notifications, so a value not
     * read this time keeps the previous one, or null and 0 on first use.
     */
    private String pushType;
    private int reward;
    private String iconUrl;
    private String offerUrl;
    private PushModel pushModel;

    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult) {
        NotificationExtenderService.OverrideSettings overrideSettings = new NotificationExtenderService.OverrideSettings();
        overrideSettings.extender = new PushNotificationExtender(this);
        // Display has to happen before buildPushModel, which reads the notification id from
        // notifData.
        notifData = displayNotification(overrideSettings);
        buildPushModel(receivedResult.payload);
        // Returning true tells the service that the notification has been handled here, so it is
        // not shown a second time by default.
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        modelStore = new PushModelStore(this);
    }

    private void buildPushModel(OSNotificationPayload notification) {
        if (notification.additionalData != null) {
            // getString and getInt throw JSONException on a missing key or a non-numeric reward,
            // which stops the reads at that key; fields read before it get new values and the rest
            // keep their old ones.
            try {
                pushType = notification.additionalData.getString("push_type");
                reward = notification.additionalData.getInt("reward");
                iconUrl = notification.additionalData.getString("icon_url");
                offerUrl = notification.additionalData.getString("offer_url");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // pushType is still null only when push_type has never been read by this instance, and
            // then nothing is saved.
            if (pushType == null) {
                return;
            }
            // Each known type builds the same record and differs only in the type text. For
            // example, push_type "contest" with reward 50 saves type "contest", reward 50 and
            // status 0. Any other type stores nothing.
            switch (pushType) {
                case "push":
                    pushModel = new PushModel();
                    pushModel.setTitle(notification.title);
                    pushModel.setDescription(notification.body);
                    pushModel.setIconURL(iconUrl);
                    pushModel.setPageURL(offerUrl);
                    pushModel.setStatus(0);
                    pushModel.setReward(reward);
                    pushModel.setNotifId(notifData.androidNotificationId);
                    pushModel.setType("push");
                    modelStore.save(pushModel);
                    break;

                case "direct":
                    pushModel = new PushModel();
                    pushModel.setTitle(notification.title);
                    pushModel.setDescription(notification.body);
                    pushModel.setIconURL(iconUrl);
                    pushModel.setPageURL(offerUrl);
                    pushModel.setStatus(0);
                    pushModel.setReward(reward);
                    pushModel.setNotifId(notifData.androidNotificationId);
                    pushModel.setType("direct");
                    modelStore.save(pushModel);
                    break;

                case "appofday":
                    pushModel = new PushModel();
                    pushModel.setTitle(notification.title);
                    pushModel.setDescription(notification.body);
                    pushModel.setIconURL(iconUrl);
                    pushModel.setPageURL(offerUrl);
                    pushModel.setStatus(0);
                    pushModel.setReward(reward);
                    pushModel.setNotifId(notifData.androidNotificationId);
                    pushModel.setType("appofday");

                    modelStore.save(pushModel);
                    break;

                case "contest":
                    pushModel = new PushModel();
                    pushModel.setTitle(notification.title);
                    pushModel.setDescription(notification.body);
                    pushModel.setIconURL(iconUrl);
                    pushModel.setPageURL(offerUrl);
                    pushModel.setStatus(0);
                    pushModel.setReward(reward);
                    pushModel.setNotifId(notifData.androidNotificationId);
                    pushModel.setType("contest");

                    modelStore.save(pushModel);
                    break;

                default:
                    break;
            }
        }
    }
}
