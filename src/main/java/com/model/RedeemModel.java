/*
 * Holds one redeem order as a Firestore-mappable bean: who asked (uid, name, contact details,
 * player id and nickname), what for (offerID, amount, cat and country) and how it stands (status,
 * remarks, revenue and dates). Every field has a plain getter and setter with no checks, so values
 * are stored exactly as passed, and unset ones stay null or 0. Firestore fills created on write
 * through its annotation; modified and expected are left to whoever sets them.
 */
package com.model;

import com.google.firebase.firestore.ServerTimestamp;
import java.util.Date;

/**
 * A redeem order (orders collection).
 */
public class RedeemModel {
    /**
     * Null until setId is called; the class does not generate it.
     */
    private String id;
    private String offerID;
    private String country;
    private String description;
    private String email;
    private String mobile;
    /**
     * Free text rather than an enum, so any string is accepted.
     */
    private String status;
    private String remarks;
    private String name;
    private String uid;
    private String playerid;
    private String nickname;
    /**
     * Whole-number amount, unlike the double revenue, so a fractional amount cannot be stored
     * here.
     */
    private int amount;
    private int cat;
    private int user_level;
    private int viewType;
    private double revenue;
    /**
     * Through the Firestore annotation, a created value still null when the order is written is
     * replaced by the server's time, so the device clock does not set it. A value already set
     * before the write is stored as is.
     */
    @ServerTimestamp
    private Date created;
    /**
     * Plain dates with no annotation; they stay null until a setter is called.
     */
    private Date modified;
    private Date expected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOfferID() {
        return offerID;
    }

    public void setOfferID(String offerID) {
        this.offerID = offerID;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPlayerid() {
        return playerid;
    }

    public void setPlayerid(String playerid) {
        this.playerid = playerid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getCat() {
        return cat;
    }

    public void setCat(int cat) {
        this.cat = cat;
    }

    public int getUser_level() {
        return user_level;
    }

    public void setUser_level(int user_level) {
        this.user_level = user_level;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public double getRevenue() {
        return revenue;
    }

    public void setRevenue(double revenue) {
        this.revenue = revenue;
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
