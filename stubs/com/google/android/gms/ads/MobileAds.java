package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google Mobile Ads, an ad service that is not rebuilt here: initialising does
 * nothing and needs no network.
 */
public class MobileAds {

    public static void initialize(Context context) {
    }
}
