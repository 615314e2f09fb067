package com.dortara;

import android.Manifest;
import android.content.pm.PackageManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Shows the page's title while it loads and grants it the location once the user has; the
 * activity restarts when the permission (request 101) is granted.
 */
public class WebviewChromeClient extends WebChromeClient {

    private final WebviewActivity activity;

    public WebviewChromeClient(WebviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        activity.setTitle(title);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Allows the location but does not remember the choice, so the page is checked again
            // on its next request.
            callback.invoke(origin, true, false);
        } else {
            // The page's request is left unanswered here; it is made again after the activity
            // restarts with the permission.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 101);
        }
    }
}
