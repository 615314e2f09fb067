/*
 * Builds the NotificationExtender service under Robolectric and calls its work entry directly with
 * one push, then checks that the offer was stored in shared preferences under push_models with its
 * page URL and reward.
 */
package com.onesignal;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.dortara.NotificationExtender;
import com.dortara.SharedPreference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Hands com.dortara.NotificationExtender a received push as OneSignal's SDK does, through the
 * service's work entry; in OneSignal's package to reach that entry.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationExtenderTest {

    @Test
    public void aPushOfferIsKeptWithItsPageAndReward() throws Exception {
        NotificationExtenderService extender = Robolectric.buildService(NotificationExtender.class).create().get();
        JSONObject data = new JSONObject().put("push_type", "appofday").put("reward", 100)
                .put("icon_url", "https://images.app.example/app.png").put("offer_url", "https://offers.app.example/app");
        // The app's own fields travel under custom.a as a JSON string, nested inside custom as
        // OneSignal nests them; i carries a notification id.
        JSONObject push = new JSONObject().put("title", "Offer of the day").put("alert", "Install and earn 100 coins")
                .put("custom", new JSONObject().put("i", "notification-1").put("a", data).toString());
        extender.onHandleWork(new Intent().putExtra("json_payload", push.toString()));

        Context context = RuntimeEnvironment.getApplication();
        // An empty default makes a missing key fail the contains checks instead of throwing.
        String kept = SharedPreference.getString(context, "push_models", "");
        // The stored model names the offer_url field pageURL; the stored text is the failure
        // message, so a failing run shows what was kept.
        assertTrue(kept, kept.contains("\"pageURL\":\"https://offers.app.example/app\"") && kept.contains("\"reward\":100"));
    }
}
