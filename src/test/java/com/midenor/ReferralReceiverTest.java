/*
 * Feeds the install-referrer broadcast to ReferralReceiver and checks what it stores in the
 * "cpalead" preferences: the raw referrer, each campaign key that has a value, and a cpaleadSent
 * flag of false.
 */
package com.midenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReferralReceiverTest {

    @Test
    public void anInstallReferrerIsKeptWithItsCampaignKeys() {
        Context context = RuntimeEnvironment.getApplication();
        Intent referral = new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source%3Dinvite%26utm_content%3Duser42%26utm_term");
        new ReferralReceiver().onReceive(context, referral);

        SharedPreferences cpalead = context.getSharedPreferences("cpalead", 0);
        assertEquals("utm_source%3Dinvite%26utm_content%3Duser42%26utm_term", cpalead.getString("ref", null));
        assertEquals("invite", cpalead.getString("utm_source", null));
        assertEquals("user42", cpalead.getString("utm_content", null));
        // utm_term carries no value, so nothing is stored for it.
        assertNull(cpalead.getString("utm_term", null));
        // The default of true means this passes only if false was actually written.
        assertFalse(cpalead.getBoolean("cpaleadSent", true));
    }
}
