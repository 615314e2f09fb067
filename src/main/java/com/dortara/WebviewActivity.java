/*
 * Shows the page named by the launching intent's data URI in a ProgressWebView under a toolbar
 * with an up arrow, or an info dialog when no network is connected. Back first walks the web
 * view's history, and the up arrow closes the screen. A granted result for permission request 101
 * relaunches the activity with the same intent, so the page loads again. On destroy the web view
 * is released and a database file named webviewCache.db is deleted.
 */
package com.dortara;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lantarel.app.R;
import com.view.ProgressWebView;

public class WebviewActivity extends AppCompatActivity {

    protected ProgressWebView webView;
    private Toolbar toolbar;
    NetworkInfo networkInfo;
    ConnectivityManager connectivityManager;

    /**
     * True only when an active network exists and reports itself both connected and available; no
     * active network gives null and so false.
     */
    private boolean isNetworkAvailable() {
        connectivityManager =
                (ConnectivityManager) getApplicationContext()
                        .getSystemService(CONNECTIVITY_SERVICE);
        networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected() &&
                networkInfo.isAvailable();
    }

    /**
     * Needs the layout to be set already, since the toolbar is looked up by id; the up arrow it
     * shows is handled in onOptionsItemSelected.
     */
    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbarInner);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_arrow_back);

        toolbar.setVisibility(View.VISIBLE);
    }

    public void restartActivity() {
        // Reusing the launching intent keeps its data URI, so the new instance opens the same
        // page; the zero transitions around finish and the no-animation flag hide the swap.
        Intent i = getIntent();
        overridePendingTransition(0, 0);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        startActivity(i);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fallback_webview);

            setupToolbar();
            // Looked up before the network check so that onBackPressed and onDestroy have a web
            // view even when offline.
            webView = findViewById(R.id.baseweb_webview);
            if (isNetworkAvailable()) {
                webView.getSettings().setDomStorageEnabled(true);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setUseWideViewPort(true);
                webView.getSettings().setBuiltInZoomControls(true);
                webView.getSettings().setDisplayZoomControls(false);
                webView.requestFocus(View.FOCUS_DOWN);
                // Geolocation data is kept under the app's private files directory.
                webView.getSettings().setGeolocationDatabasePath(getApplication().getFilesDir().getPath());

                webView.setWebChromeClient(new WebviewChromeClient(this));
                webView.setWebViewClient(new WebviewPageClient(this));

                Uri webpage = getIntent().getData();
                webView.loadUrl(String.valueOf(webpage));
            } else {
                // Any exception while building or showing the dialog is ignored, leaving the
                // activity open with the unloaded web view.
                try {
                    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setTitle("Info");
                    alertDialog.setMessage("Please check your internet connection");

                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                            new ConnectionDialogListener(this));
                    alertDialog.show();
                } catch (Exception e) {
                }
            }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items, so the toolbar shows only the up arrow.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.destroy();
        // deleteDatabase simply returns false when no file of that name exists.
        deleteDatabase("webviewCache.db");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 101: {
                // An empty result array, as when the request is cancelled, counts as denied and
                // closes the screen; other request codes are ignored.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    restartActivity();
                } else {
                    finish();
                }
            }
        }
    }
}
