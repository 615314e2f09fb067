package com.google.firebase.dynamiclinks;

import android.net.Uri;

/**
 * Part of the Dynamic Links stand-in (see FirebaseDynamicLinks): the link that opened the app.
 */
public class PendingDynamicLinkData {

    private final Uri link;

    PendingDynamicLinkData(Uri link) {
        this.link = link;
    }

    public Uri getLink() {
        return link;
    }
}
