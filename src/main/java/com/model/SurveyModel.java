/*
 * Holds one survey's title, points reward and link as plain get/set pairs with no checks; unset
 * strings stay null and points stays 0.
 */
package com.model;

/**
 * A survey offer (survey collection).
 */
public class SurveyModel {
    private String title;
    private int points;
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
