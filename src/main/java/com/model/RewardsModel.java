/*
 * Holds one gift card's display text, icon, country field and cost in points as plain get/set
 * pairs, with a comparator that orders cards by points, highest first.
 */
package com.model;

import java.util.Comparator;

/**
 * A gift card that coins redeem (gifts and gifts_new collections).
 */
public class RewardsModel {
    private String id;
    private String title;
    private String description;
    private String icon;
    /**
     * Kept as a String rather than a number, so it plays no part in ordering.
     */
    private String amount;
    private String country_ex;
    /**
     * Sort key of DESCENDING_COMPARATOR: points 500 and 1000 compare as Integer.compare(1000, 500)
     * = 1, so 1000 sorts ahead. Integer.compare avoids the overflow a subtraction could hit near
     * the int limits.
     */
    private int points;
    private int type;

    /**
     * The dearest reward first.
     */
    public static final Comparator<RewardsModel> DESCENDING_COMPARATOR =
            (a, b) -> Integer.compare(b.points, a.points);

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCountry_ex() {
        return country_ex;
    }

    public void setCountry_ex(String country_ex) {
        this.country_ex = country_ex;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
