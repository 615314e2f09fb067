package com.google.firebase.dynamiclinks;

import android.net.Uri;

/**
 * Part of the Dynamic Links stand-in (see FirebaseDynamicLinks): a short link that was made.
 */
public class ShortDynamicLink {

    private final Uri shortLink;

    ShortDynamicLink(Uri shortLink) {
        this.shortLink = shortLink;
    }

    public Uri getShortLink() {
        return shortLink;
    }
}
