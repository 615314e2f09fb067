package com.customtab;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;

/**
 * Opens web pages in a custom tab of the user's browser.
 */
public class CustomTabActivityHelper {

    /** Opens a page where no browser offers custom tabs. */
    public interface CustomTabFallback {
        void openUri(Activity activity, Uri uri);
    }

    /**
     * Opens the page in a custom tab when a browser offers them; otherwise hands it to the
     * fallback, or, with none, to whatever app views it.
     */
    public static void openCustomTab(Activity activity, CustomTabsIntent customTabsIntent, Uri uri,
                                     CustomTabFallback fallback) {
        // Null when no installed browser supports custom tabs.
        String packageName = CustomTabsClient.getPackageName(activity, null);
        if (packageName != null) {
            // Pins the intent to that browser so launchUrl opens no chooser.
            customTabsIntent.intent.setPackage(packageName);
            customTabsIntent.launchUrl(activity, uri);
        } else if (fallback != null) {
            fallback.openUri(activity, uri);
        } else {
            // Throws ActivityNotFoundException when no installed app views the URI.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }
}
