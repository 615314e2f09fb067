package com.dortara;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps web links inside the web view and hands other links (a store, a phone number) to the
 * app that opens them.
 */
public class WebviewPageClient extends WebViewClient {

    private final WebviewActivity activity;

    public WebviewPageClient(WebviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String scheme = request.getUrl().getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            // False lets the web view load http and https links itself.
            return false;
        }
        try {
            // Any other scheme, or none, goes to an outside app, because the web view can't load
            // it.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, request.getUrl()));
        } catch (ActivityNotFoundException e) {
            Helpers.showToast("No App to handle this request", activity, 3);
        }
        // True stops the web view from loading the link itself, even when no app could open it.
        return true;
    }
}
