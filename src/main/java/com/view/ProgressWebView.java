package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The web view of WebviewActivity, whose chrome client reports the page's loading progress.
 */
public class ProgressWebView extends WebView {

    /**
     * The (Context, AttributeSet) constructor is the one layout inflation calls.
     */
    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
