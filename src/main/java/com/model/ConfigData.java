package com.model;

import java.util.ArrayList;

/**
 * The app's config, the appconfig/v5 document.
 */
public class ConfigData {
    private ArrayList<Integer> spinReward;
    private long checkinInterval;
    private int ppmCheckinLimit;
    private long gameCheckinInterval;
    private int gameCheckinLimit;
    private int proCheckinLimit;
    private int videoSessionLimit;
    private double videoPoints;
    private int spinLimit;
    private double referralBonus;
    private double revenue;
    private double infinityRevenue;
    private String gamesCollection;
    private String proGamesCollection;
    private int dataVersion;

    public ArrayList<Integer> getSpinReward() {
        return spinReward;
    }

    public void setSpinReward(ArrayList<Integer> spinReward) {
        this.spinReward = spinReward;
    }

    public long getCheckinInterval() {
        return checkinInterval;
    }

    public void setCheckinInterval(long checkinInterval) {
        this.checkinInterval = checkinInterval;
    }

    public int getPpmCheckinLimit() {
        return ppmCheckinLimit;
    }

    public void setPpmCheckinLimit(int ppmCheckinLimit) {
        this.ppmCheckinLimit = ppmCheckinLimit;
    }

    public long getGameCheckinInterval() {
        return gameCheckinInterval;
    }

    public void setGameCheckinInterval(long gameCheckinInterval) {
        this.gameCheckinInterval = gameCheckinInterval;
    }

    public int getGameCheckinLimit() {
        return gameCheckinLimit;
    }

    public void setGameCheckinLimit(int gameCheckinLimit) {
        this.gameCheckinLimit = gameCheckinLimit;
    }

    public int getProCheckinLimit() {
        return proCheckinLimit;
    }

    public void setProCheckinLimit(int proCheckinLimit) {
        this.proCheckinLimit = proCheckinLimit;
    }

    public int getVideoSessionLimit() {
        return videoSessionLimit;
    }

    public void setVideoSessionLimit(int videoSessionLimit) {
        this.videoSessionLimit = videoSessionLimit;
    }

    public double getVideoPoints() {
        return videoPoints;
    }

    public void setVideoPoints(double videoPoints) {
        this.videoPoints = videoPoints;
    }

    public int getSpinLimit() {
        return spinLimit;
    }

    public void setSpinLimit(int spinLimit) {
        this.spinLimit = spinLimit;
    }

    public double getReferralBonus() {
        return referralBonus;
    }

    public void setReferralBonus(double referralBonus) {
        this.referralBonus = referralBonus;
    }

    public double getRevenue() {
        return revenue;
    }

    public void setRevenue(double revenue) {
        this.revenue = revenue;
    }

    public double getInfinityRevenue() {
        return infinityRevenue;
    }

    public void setInfinityRevenue(double infinityRevenue) {
        this.infinityRevenue = infinityRevenue;
    }

    public String getGamesCollection() {
        return gamesCollection;
    }

    public void setGamesCollection(String gamesCollection) {
        this.gamesCollection = gamesCollection;
    }

    public String getProGamesCollection() {
        return proGamesCollection;
    }

    public void setProGamesCollection(String proGamesCollection) {
        this.proGamesCollection = proGamesCollection;
    }

    public int getDataVersion() {
        return dataVersion;
    }

    public void setDataVersion(int dataVersion) {
        this.dataVersion = dataVersion;
    }
}
