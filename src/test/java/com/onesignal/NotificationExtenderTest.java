package com.onesignal;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dortara.NotificationExtender;
import com.dortara.SharedPreference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Hands com.dortara.NotificationExtender a received push as OneSignal's SDK does (the SDK keeps
 * the push it is processing in a private field); in OneSignal's package to reach that entry.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationExtenderTest {

    @Test
    public void aPushOfferIsKeptWithItsPageAndReward() throws Exception {
        NotificationExtenderService extender = Robolectric.buildService(NotificationExtender.class).create().get();
        JSONObject data = new JSONObject().put("push_type", "appofday").put("reward", 100)
                .put("icon_url", "https://images.app.example/app.png").put("offer_url", "https://offers.app.example/app");
        JSONObject push = new JSONObject().put("title", "Offer of the day").put("alert", "Install and earn 100 coins")
                .put("custom", new JSONObject().put("i", "notification-1").put("a", data).toString());
        Field processing = NotificationExtenderService.class.getDeclaredField("currentJsonPayload");
        processing.setAccessible(true);
        processing.set(extender, push);
        OSNotificationReceivedResult received = new OSNotificationReceivedResult();
        received.payload = NotificationBundleProcessor.OSNotificationPayloadFrom(push);
        extender.onNotificationProcessing(received);

        Context context = RuntimeEnvironment.getApplication();
        String kept = SharedPreference.getString(context, "push_models", "");
        assertTrue(kept, kept.contains("\"pageURL\":\"https://offers.app.example/app\"") && kept.contains("\"reward\":100"));
    }
}
