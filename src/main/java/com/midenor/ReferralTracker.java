package com.midenor;

import android.content.Context;
import android.util.Log;

/**
 * Keeps track of the install referrer that ReferralReceiver stored in the "cpalead" preferences.
 */
final class ReferralTracker {

    private static final String TAG = "ReferralTracker";

    /**
     * Logs only. The referrer is read again from preferences on each call, not passed in.
     */
    static void onReferralReceived(Context context) {
        // Mode 0 is Context.MODE_PRIVATE. An empty string is logged when no "ref" value was
        // stored.
        Log.i(TAG, "Install referrer: " + context.getSharedPreferences("cpalead", 0).getString("ref", ""));
    }

    static void onReferralError(Context context) {
        Log.w(TAG, "Install referrer could not be read");
    }
}
