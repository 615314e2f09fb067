package com.dortara;

import android.content.Context;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;
import com.model.ConfigData;

/**
 * The app's config: refresh loads the config document and keeps it, and the getters read what
 * was kept.
 */
public class AppDataManager {

    private final Context context;

    public AppDataManager(Context context) {
        this.context = context;
    }

    public void refresh(Context context) {
        FirebaseFirestore.getInstance().collection("appconfig").document("v5").get()
                .addOnSuccessListener(snapshot -> {
                    if (snapshot.exists()) {
                        SharedPreference.setString(context, "config_data",
                                new Gson().toJson(snapshot.toObject(ConfigData.class)));
                    }
                });
    }

    private ConfigData config() {
        String json = SharedPreference.getString(context, "config_data", "");
        return json.isEmpty() ? new ConfigData() : new Gson().fromJson(json, ConfigData.class);
    }

    public long getCheckinInterval() {
        return config().getCheckinInterval();
    }

    public int getPpmCheckinLimit() {
        return config().getPpmCheckinLimit();
    }

    public long getGameCheckinInterval() {
        return config().getGameCheckinInterval();
    }

    public int getGameCheckinLimit() {
        return config().getGameCheckinLimit();
    }

    public int getProCheckinLimit() {
        return config().getProCheckinLimit();
    }

    public int getVideoSessionLimit() {
        return config().getVideoSessionLimit();
    }

    public double getVideoPoints() {
        return config().getVideoPoints();
    }

    public int getSpinLimit() {
        return config().getSpinLimit();
    }

    public double getReferralBonus() {
        return config().getReferralBonus();
    }

    /** The revenue that one credited action brings. */
    public double getRevenue(Context context) {
        return config().getRevenue();
    }

    public double getInfinityRevenue(Context context) {
        return config().getInfinityRevenue();
    }

    public String getGamesCollection() {
        return config().getGamesCollection();
    }

    public String getProGamesCollection() {
        return config().getProGamesCollection();
    }

    public int getDataVersion() {
        return config().getDataVersion();
    }
}
