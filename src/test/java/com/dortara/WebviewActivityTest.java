/*
 * Starts WebviewActivity with a page given as the intent's data and checks, through Robolectric's
 * WebView shadow, that the baseweb_webview view loaded exactly that page after setup.
 */
package com.dortara;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.lantarel.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebviewActivityTest {

    @Test
    public void thePageOfTheIntentLoadsInTheWebView() {
        // The page travels in the intent's data field, not in an extra, and the assertion expects
        // it loaded unchanged.
        Intent page = new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class)
                .setData(Uri.parse("https://offers.app.example/daily"));
        WebviewActivity activity = Robolectric.buildActivity(WebviewActivity.class, page).setup().get();
        WebView webView = activity.findViewById(R.id.baseweb_webview);
        assertEquals("https://offers.app.example/daily", shadowOf(webView).getLastLoadedUrl());
    }
}
