/*
 * Holds one cashback transfer request as a Firestore-mappable bean: the requester (user_id, name,
 * email, mobile and country), the amount in coins, and its progress (status, remarks and dates).
 * Getters and setters store and return values unchanged, with no checks. Firestore fills created
 * on write, while modified and expected stay null until set.
 */
package com.model;

import com.google.firebase.firestore.ServerTimestamp;
import java.util.Date;

/**
 * A cashback transfer request (transfers collection).
 */
public class TransferModel {
    private String id;
    private String title;
    private String email;
    private String mobile;
    private String country;
    private String status;
    private String remarks;
    private String name;
    /**
     * Named user_id, so its mapped property key is user_id rather than the uid that other models
     * use.
     */
    private String user_id;
    /**
     * A double, unlike a redeem order's int amount, so a fractional coin total is kept.
     */
    private double coins;
    private int viewType;
    /**
     * If created is still null when the object is written, Firestore stores the server's time in
     * its place; a value set before the write is kept.
     */
    @ServerTimestamp
    private Date created;
    private Date modified;
    private Date expected;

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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public double getCoins() {
        return coins;
    }

    public void setCoins(double coins) {
        this.coins = coins;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public Date getModified() {
        return modified;
    }

    public void setModified(Date modified) {
        this.modified = modified;
    }

    public Date getExpected() {
        return expected;
    }

    public void setExpected(Date expected) {
        this.expected = expected;
    }
}
