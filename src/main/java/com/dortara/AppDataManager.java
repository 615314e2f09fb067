/*
 * Keeps a copy of the remote app config on the device and reads settings from that copy. refresh
 * fetches the config document and, once it arrives, stores it as JSON in the preference
 * config_data. Every getter calls getConfig, which reads and parses that JSON again on each call.
 * This means values change as soon as a refresh has been saved, and before any refresh the
 * defaults of a new ConfigData are used.
 */
package com.dortara;

import android.content.Context;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;
import com.model.ConfigData;

import java.util.ArrayList;

/**
 * The app's config: refresh loads the config document and keeps it, and the getters read what
 * was kept.
 */
public class AppDataManager {

    private final Context context;

    public AppDataManager(Context context) {
        this.context = context;
    }

    /**
     * The fetch is asynchronous, so getters called straight after refresh still see the previous
     * copy. It writes through the context passed in here, not through the field.
     */
    public void refresh(Context context) {
        FirebaseFirestore.getInstance().collection("appconfig").document("v5").get()
                .addOnSuccessListener(snapshot -> {
                    // A missing document or a failed fetch writes nothing, so the last stored
                    // config stays in use.
                    if (snapshot.exists()) {
                        SharedPreference.setString(context, "config_data",
                                new Gson().toJson(snapshot.toObject(ConfigData.class)));
                    }
                });
    }

    public ConfigData getConfig() {
        String json = SharedPreference.getString(context, "config_data", "");
        // An empty string means nothing has been stored yet, so a default ConfigData is returned
        // instead of parsing.
        return json.isEmpty() ? new ConfigData() : new Gson().fromJson(json, ConfigData.class);
    }

    public long getCheckinInterval() {
        return getConfig().getCheckinInterval();
    }

    public int getPpmCheckinLimit() {
        return getConfig().getPpmCheckinLimit();
    }

    public long getGameCheckinInterval() {
        return getConfig().getGameCheckinInterval();
    }

    public int getGameCheckinLimit() {
        return getConfig().getGameCheckinLimit();
    }

    public int getProCheckinLimit() {
        return getConfig().getProCheckinLimit();
    }

    public int getVideoSessionLimit() {
        return getConfig().getVideoSessionLimit();
    }

    public double getVideoPoints() {
        return getConfig().getVideoPoints();
    }

    public int getSpinLimit() {
        return getConfig().getSpinLimit();
    }

    public double getReferralBonus() {
        return getConfig().getReferralBonus();
    }

    /** The revenue that one credited action brings. */
    public double getRevenue(Context context) {
        return getConfig().getRevenue();
    }

    public double getInfinityRevenue(Context context) {
        return getConfig().getInfinityRevenue();
    }

    public String getGamesCollection() {
        return getConfig().getGamesCollection();
    }

    public String getProGamesCollection() {
        return getConfig().getProGamesCollection();
    }

    public int getDataVersion() {
        return getConfig().getDataVersion();
    }

    public boolean isNativeAdsEnabled() {
        return getConfig().isNativeAdsEnabled();
    }

    public double getGameCoins() {
        return getConfig().getGameCoins();
    }

    public int getGameSessionLimit() {
        return getConfig().getGameSessionLimit();
    }

    public int getGameSessionMinutes() {
        return getConfig().getGameSessionMinutes();
    }

    public int getGameExtraMinutes() {
        return getConfig().getGameExtraMinutes();
    }

    public int getGameMode() {
        return getConfig().getGameMode();
    }

    /**
     * Each call parses a fresh ConfigData, so changing the returned list never changes the stored
     * config.
     */
    public ArrayList<String> getBlockedCountries() {
        return getConfig().getBlockedCountries();
    }

    public int getVideoCooldownMinutes() {
        return getConfig().getVideoCooldownMinutes();
    }

    public int getStoresDataVersion() {
        return getConfig().getStoresDataVersion();
    }

    public int getReferralPercent() {
        return getConfig().getReferralPercent();
    }
}
