/*
 * Holds one auction's fields, with a getter and a setter for each. It is Serializable, so a whole
 * auction can be put in an Intent extra or a Bundle.
 */
package com.model;

import java.io.Serializable;
import java.util.Date;

/**
 * An auction that users bid coins on (auctions collection).
 */
public class BidModel implements Serializable {
    /**
     * No serialVersionUID is declared, so Java computes one from the class's members, and changing
     * the fields changes that value.
     */
    private String id;
    private String title;
    private String image;
    private String description;
    private String link;
    /**
     * The counts and costs are ints that stay 0 until set; nothing here keeps them non-negative.
     */
    private int bids;
    private int bid_size;
    private int bid_cost;
    /**
     * setEnd_date keeps the caller's Date and getEnd_date returns that same object, so changing
     * that Date changes this auction.
     */
    private Date end_date;
    /**
     * Both winner fields stay null until they are set.
     */
    private String winner;
    private String winner_id;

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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getBids() {
        return bids;
    }

    public void setBids(int bids) {
        this.bids = bids;
    }

    public int getBid_size() {
        return bid_size;
    }

    public void setBid_size(int bid_size) {
        this.bid_size = bid_size;
    }

    public int getBid_cost() {
        return bid_cost;
    }

    public void setBid_cost(int bid_cost) {
        this.bid_cost = bid_cost;
    }

    public Date getEnd_date() {
        return end_date;
    }

    public void setEnd_date(Date end_date) {
        this.end_date = end_date;
    }

    public String getWinner() {
        return winner;
    }

    public void setWinner(String winner) {
        this.winner = winner;
    }

    public String getWinner_id() {
        return winner_id;
    }

    public void setWinner_id(String winner_id) {
        this.winner_id = winner_id;
    }
}
