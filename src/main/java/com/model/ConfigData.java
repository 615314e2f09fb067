/*
 * Holds the app's configuration values as private fields, each with a getter and a setter, plus
 * three public lists for the choosers that have no accessors. Unset numbers are 0, unset flags
 * false, and unset strings and lists null. The one exception is optionIcons, which starts as a
 * resizable copy of six drawable resource ids, so indexes 0 to 5 are valid and it can grow, unlike
 * a bare Arrays.asList list.
 */
package com.model;

import com.lantarel.app.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The app's config, the appconfig/v5 document.
 */
public class ConfigData {
    /**
     * The Integer elements are boxed, so a null element throws NullPointerException when it is
     * unboxed to int.
     */
    private ArrayList<Integer> spinReward;
    /**
     * The two intervals are longs, unlike the int limits, so values past 2,147,483,647 fit without
     * overflow.
     */
    private long checkinInterval;
    private int ppmCheckinLimit;
    private long gameCheckinInterval;
    private int gameCheckinLimit;
    private int proCheckinLimit;
    private int videoSessionLimit;
    /**
     * The doubles keep fractions such as 0.5; any rounding to whole numbers is left to whoever
     * reads them.
     */
    private double videoPoints;
    private int spinLimit;
    private double referralBonus;
    private double revenue;
    private double infinityRevenue;
    /**
     * The collection names are stored as given; nothing here checks that they are set or
     * non-empty.
     */
    private String gamesCollection;
    private String proGamesCollection;
    private int dataVersion;
    private boolean offerEnabled;
    private String offerTitle;
    private String offerColor;
    private ArrayList<String> offerUrls;
    private boolean freebiesEnabled;
    private String freebiesColor;
    private boolean bonusEnabled;
    private String bonusColor;
    private boolean inviteEnabled;
    private String inviteTitle;
    private String inviteColor;
    private String inviteUrl;
    private boolean loyaltyEnabled;
    private String loyaltyTitle;
    private String loyaltyColor;
    private String loyaltyUrl;
    private boolean playPerMinuteEnabled;
    private String playPerMinuteTitle;
    private String playPerMinuteColor;
    private ArrayList<String> playPerMinuteUrls;
    private boolean signupEnabled;
    private String signupColor;
    private boolean spinEnabled;
    private String spinColor;
    private boolean surveyEnabled;
    private String surveyColor;
    private boolean cashbackEnabled;
    private String cashbackColor;
    private boolean videoEnabled;
    private String videoColor;
    private int coinCount;
    private int referralMinBalance;
    private boolean nativeAdsEnabled;
    private double gameCoins;
    private int gameSessionLimit;
    private int gameSessionMinutes;
    private int gameExtraMinutes;
    private int gameMode;
    /**
     * This list is null until set, so any caller that tests contains must check for null first.
     */
    private ArrayList<String> blockedCountries;
    private int videoCooldownMinutes;
    private int storesDataVersion;
    private int referralPercent;
    private int spinCoins;
    /**
     * The titles of the offer and play-per-minute choosers, by the index of their links.
     */
    public ArrayList<String> offerTitles;
    /**
     * This list is public and has no default, so it stays null until something assigns it. Unlike
     * the private fields, it has no getter or setter.
     */
    public ArrayList<String> playPerMinuteTitles;
    /**
     * The icons of the choosers' options, by the same index.
     */
    public ArrayList<Integer> optionIcons = new ArrayList<>(Arrays.asList(R.drawable.icon_play,
            R.drawable.icon_poll, R.drawable.icon_easy, R.drawable.icon_shop, R.drawable.icon_refer,
            R.drawable.icon_stream));

    /**
     * Returns the stored list itself, not a copy, so a change made through it is seen by every
     * reader of this config.
     */
    public ArrayList<Integer> getSpinReward() {
        return spinReward;
    }

    /**
     * Keeps the caller's list, so later changes the caller makes to it show up here too.
     */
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

    /**
     * The boolean properties use getters that start with "is"; a flag that was never set reads as
     * false.
     */
    public boolean isOfferEnabled() {
        return offerEnabled;
    }

    public void setOfferEnabled(boolean offerEnabled) {
        this.offerEnabled = offerEnabled;
    }

    public String getOfferTitle() {
        return offerTitle;
    }

    public void setOfferTitle(String offerTitle) {
        this.offerTitle = offerTitle;
    }

    /**
     * Colors are kept as raw strings; nothing here parses them or checks their format.
     */
    public String getOfferColor() {
        return offerColor;
    }

    public void setOfferColor(String offerColor) {
        this.offerColor = offerColor;
    }

    /**
     * Returns the stored list, which is null if it was never set, so callers must check before
     * taking its size.
     */
    public ArrayList<String> getOfferUrls() {
        return offerUrls;
    }

    public void setOfferUrls(ArrayList<String> offerUrls) {
        this.offerUrls = offerUrls;
    }

    public boolean isFreebiesEnabled() {
        return freebiesEnabled;
    }

    public void setFreebiesEnabled(boolean freebiesEnabled) {
        this.freebiesEnabled = freebiesEnabled;
    }

    public String getFreebiesColor() {
        return freebiesColor;
    }

    public void setFreebiesColor(String freebiesColor) {
        this.freebiesColor = freebiesColor;
    }

    public boolean isBonusEnabled() {
        return bonusEnabled;
    }

    public void setBonusEnabled(boolean bonusEnabled) {
        this.bonusEnabled = bonusEnabled;
    }

    public String getBonusColor() {
        return bonusColor;
    }

    public void setBonusColor(String bonusColor) {
        this.bonusColor = bonusColor;
    }

    public boolean isInviteEnabled() {
        return inviteEnabled;
    }

    public void setInviteEnabled(boolean inviteEnabled) {
        this.inviteEnabled = inviteEnabled;
    }

    public String getInviteTitle() {
        return inviteTitle;
    }

    public void setInviteTitle(String inviteTitle) {
        this.inviteTitle = inviteTitle;
    }

    public String getInviteColor() {
        return inviteColor;
    }

    public void setInviteColor(String inviteColor) {
        this.inviteColor = inviteColor;
    }

    public String getInviteUrl() {
        return inviteUrl;
    }

    public void setInviteUrl(String inviteUrl) {
        this.inviteUrl = inviteUrl;
    }

    public boolean isLoyaltyEnabled() {
        return loyaltyEnabled;
    }

    public void setLoyaltyEnabled(boolean loyaltyEnabled) {
        this.loyaltyEnabled = loyaltyEnabled;
    }

    public String getLoyaltyTitle() {
        return loyaltyTitle;
    }

    public void setLoyaltyTitle(String loyaltyTitle) {
        this.loyaltyTitle = loyaltyTitle;
    }

    public String getLoyaltyColor() {
        return loyaltyColor;
    }

    public void setLoyaltyColor(String loyaltyColor) {
        this.loyaltyColor = loyaltyColor;
    }

    public String getLoyaltyUrl() {
        return loyaltyUrl;
    }

    public void setLoyaltyUrl(String loyaltyUrl) {
        this.loyaltyUrl = loyaltyUrl;
    }

    public boolean isPlayPerMinuteEnabled() {
        return playPerMinuteEnabled;
    }

    public void setPlayPerMinuteEnabled(boolean playPerMinuteEnabled) {
        this.playPerMinuteEnabled = playPerMinuteEnabled;
    }

    public String getPlayPerMinuteTitle() {
        return playPerMinuteTitle;
    }

    public void setPlayPerMinuteTitle(String playPerMinuteTitle) {
        this.playPerMinuteTitle = playPerMinuteTitle;
    }

    public String getPlayPerMinuteColor() {
        return playPerMinuteColor;
    }

    public void setPlayPerMinuteColor(String playPerMinuteColor) {
        this.playPerMinuteColor = playPerMinuteColor;
    }

    public ArrayList<String> getPlayPerMinuteUrls() {
        return playPerMinuteUrls;
    }

    public void setPlayPerMinuteUrls(ArrayList<String> playPerMinuteUrls) {
        this.playPerMinuteUrls = playPerMinuteUrls;
    }

    public boolean isSignupEnabled() {
        return signupEnabled;
    }

    public void setSignupEnabled(boolean signupEnabled) {
        this.signupEnabled = signupEnabled;
    }

    public String getSignupColor() {
        return signupColor;
    }

    public void setSignupColor(String signupColor) {
        this.signupColor = signupColor;
    }

    public boolean isSpinEnabled() {
        return spinEnabled;
    }

    public void setSpinEnabled(boolean spinEnabled) {
        this.spinEnabled = spinEnabled;
    }

    public String getSpinColor() {
        return spinColor;
    }

    public void setSpinColor(String spinColor) {
        this.spinColor = spinColor;
    }

    public boolean isSurveyEnabled() {
        return surveyEnabled;
    }

    public void setSurveyEnabled(boolean surveyEnabled) {
        this.surveyEnabled = surveyEnabled;
    }

    public String getSurveyColor() {
        return surveyColor;
    }

    public void setSurveyColor(String surveyColor) {
        this.surveyColor = surveyColor;
    }

    public boolean isCashbackEnabled() {
        return cashbackEnabled;
    }

    public void setCashbackEnabled(boolean cashbackEnabled) {
        this.cashbackEnabled = cashbackEnabled;
    }

    public String getCashbackColor() {
        return cashbackColor;
    }

    public void setCashbackColor(String cashbackColor) {
        this.cashbackColor = cashbackColor;
    }

    public boolean isVideoEnabled() {
        return videoEnabled;
    }

    public void setVideoEnabled(boolean videoEnabled) {
        this.videoEnabled = videoEnabled;
    }

    public String getVideoColor() {
        return videoColor;
    }

    public void setVideoColor(String videoColor) {
        this.videoColor = videoColor;
    }

    public int getCoinCount() {
        return coinCount;
    }

    public void setCoinCount(int coinCount) {
        this.coinCount = coinCount;
    }

    public int getReferralMinBalance() {
        return referralMinBalance;
    }

    public void setReferralMinBalance(int referralMinBalance) {
        this.referralMinBalance = referralMinBalance;
    }

    public boolean isNativeAdsEnabled() {
        return nativeAdsEnabled;
    }

    public void setNativeAdsEnabled(boolean nativeAdsEnabled) {
        this.nativeAdsEnabled = nativeAdsEnabled;
    }

    public double getGameCoins() {
        return gameCoins;
    }

    public void setGameCoins(double gameCoins) {
        this.gameCoins = gameCoins;
    }

    public int getGameSessionLimit() {
        return gameSessionLimit;
    }

    public void setGameSessionLimit(int gameSessionLimit) {
        this.gameSessionLimit = gameSessionLimit;
    }

    public int getGameSessionMinutes() {
        return gameSessionMinutes;
    }

    public void setGameSessionMinutes(int gameSessionMinutes) {
        this.gameSessionMinutes = gameSessionMinutes;
    }

    public int getGameExtraMinutes() {
        return gameExtraMinutes;
    }

    public void setGameExtraMinutes(int gameExtraMinutes) {
        this.gameExtraMinutes = gameExtraMinutes;
    }

    /**
     * Any int is accepted here; nothing in this class checks that the mode is an allowed one.
     */
    public int getGameMode() {
        return gameMode;
    }

    public void setGameMode(int gameMode) {
        this.gameMode = gameMode;
    }

    public ArrayList<String> getBlockedCountries() {
        return blockedCountries;
    }

    public void setBlockedCountries(ArrayList<String> blockedCountries) {
        this.blockedCountries = blockedCountries;
    }

    /**
     * A whole number of minutes held as an int, 0 if it was never set.
     */
    public int getVideoCooldownMinutes() {
        return videoCooldownMinutes;
    }

    public void setVideoCooldownMinutes(int videoCooldownMinutes) {
        this.videoCooldownMinutes = videoCooldownMinutes;
    }

    public int getStoresDataVersion() {
        return storesDataVersion;
    }

    public void setStoresDataVersion(int storesDataVersion) {
        this.storesDataVersion = storesDataVersion;
    }

    /**
     * This is an int, so only whole numbers can be stored; a value such as 7.5 cannot be held.
     */
    public int getReferralPercent() {
        return referralPercent;
    }

    public void setReferralPercent(int referralPercent) {
        this.referralPercent = referralPercent;
    }

    public int getSpinCoins() {
        return spinCoins;
    }

    /**
     * Like every setter here, it stores the value without checks, so 0 and negative values are
     * kept as given.
     */
    public void setSpinCoins(int spinCoins) {
        this.spinCoins = spinCoins;
    }
}
