/*
 * Serializable holder of a contest entry's text fields, an icon URI stored as text, and an
 * AppnextAd object that is not serialized.
 */
package com.model;

import android.net.Uri;

import com.appnext.appnextsdk.API.AppnextAd;

import java.io.Serializable;

public class ContestModel implements Serializable {
    private String playpackage;
    private String title;
    private String description;
    // Kept as text and the ad left out, so that the model can be serialized
    private String icon;
    /**
     * Because it is transient, a deserialized copy returns null from getAppnextAd until the ad is
     * set again.
     */
    private transient AppnextAd appnextAd;

    public AppnextAd getAppnextAd() {
        return appnextAd;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Parses the stored text on every call, so each call gives a new Uri; null stays null.
     */
    public Uri getIcon() {
        return icon == null ? null : Uri.parse(icon);
    }

    public String getPlaypackage() {
        return playpackage;
    }

    public String getTitle() {
        return title;
    }

    public void setAppnextAd(AppnextAd appnextAd) {
        this.appnextAd = appnextAd;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIcon(Uri icon) {
        this.icon = icon == null ? null : icon.toString();
    }

    public void setPlaypackage(String playpackage) {
        this.playpackage = playpackage;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
