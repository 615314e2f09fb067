/*
 * Sets up the process: stores itself in a static field, starts the Google Mobile Ads and AppLovin
 * SDKs with "max" mediation, and sets the session counter to -1 on each process start.
 */
package com.lantarel.app;

import androidx.multidex.MultiDexApplication;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.google.android.gms.ads.MobileAds;
import com.dortara.SharedPreference;

public class MainApplication extends MultiDexApplication {

    private static MainApplication instance;

    public MainApplication() {
        instance = this;
    }

    private void saveGdprRequired(AppLovinSdkConfiguration configuration) {
        // Stores true only when AppLovin reports that its consent dialog applies; the value is
        // written once SDK initialisation calls back.
        SharedPreference.setBoolean(MainApplication.this,
                "gdpr_required",
                configuration.getConsentDialogState() == AppLovinSdkConfiguration.ConsentDialogState.APPLIES);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
        MobileAds.initialize(this);

        AppLovinSdk sdk = AppLovinSdk.getInstance(this);
        sdk.setMediationProvider("max");
        AppLovinSdk.initializeSdk(this, this::saveGdprRequired);

        SharedPreference.setInt(this, "SESSION_COUNTER", -1);
    }
}
