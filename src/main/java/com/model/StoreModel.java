/*
 * Holds one store's display text, links, network, category and commission as a serializable bean,
 * so a whole store can be handed to another screen as a single extra. The country field is
 * declared as ArrayList rather than List, so the field's own type is Serializable.
 */
package com.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A cashback store (stores collection); country lists where it is offered.
 */
public class StoreModel implements Serializable {
    private String title;
    private String description;
    private String image;
    private String banner;
    private String url;
    private String network;
    private String cashback_detail;
    private String category;
    private String type;
    private int commission;
    /**
     * Null until set; an empty list and a null one are different states, so any reader has to
     * handle both.
     */
    private ArrayList<String> country;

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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public String getCashback_detail() {
        return cashback_detail;
    }

    public void setCashback_detail(String cashback_detail) {
        this.cashback_detail = cashback_detail;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getCommission() {
        return commission;
    }

    public void setCommission(int commission) {
        this.commission = commission;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller's changes to it change this store
     * too.
     */
    public ArrayList<String> getCountry() {
        return country;
    }

    /**
     * Keeps the caller's list by reference, so later changes to that list show through here.
     */
    public void setCountry(ArrayList<String> country) {
        this.country = country;
    }
}
