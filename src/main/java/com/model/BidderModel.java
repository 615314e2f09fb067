/*
 * Holds one bidder's entry in an auction with the same player fields as BattlePlayers, but tied to
 * an auction through auctionId, auction_title and auction_image. Every field sits behind a plain
 * getter and setter with no checks, so any value, including null strings or a negative bid count,
 * is stored as given.
 */
package com.model;

import java.io.Serializable;
import java.util.Date;

public class BidderModel implements Serializable {
    private String name;
    private String pic;
    private String uid;
    /**
     * bids, is_winner, is_live and disqualify are primitives, so a bidder that was never set reads
     * as zero bids and false for every flag.
     */
    private int bids;
    private boolean is_winner;
    private boolean is_live;
    private boolean disqualify;
    /**
     * Unlike in BattlePlayers, created has no ServerTimestamp annotation, so it stays null until
     * setCreated is called or a source supplies it.
     */
    private Date   created;
    private String auctionId;
    private String auction_title;
    private String auction_image;

    public String getAuctionId() {
        return auctionId;
    }

    public String getAuction_image() {
        return auction_image;
    }

    public String getAuction_title() {
        return auction_title;
    }

    public void setAuctionId(String auctionId) {
        this.auctionId = auctionId;
    }

    public void setAuction_image(String auction_image) {
        this.auction_image = auction_image;
    }

    public void setAuction_title(String auction_title) {
        this.auction_title = auction_title;
    }

    public boolean isDisqualify() {
        return disqualify;
    }

    public boolean isIs_live() {
        return is_live;
    }

    public boolean isIs_winner() {
        return is_winner;
    }

    public void setIs_live(boolean is_live) {
        this.is_live = is_live;
    }

    public void setIs_winner(boolean is_winner) {
        this.is_winner = is_winner;
    }

    public void setDisqualify(boolean disqualify) {
        this.disqualify = disqualify;
    }

    public void setBids(int bids) {
        this.bids = bids;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public int getBids() {
        return bids;
    }

    public Date getCreated() {
        return created;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public String getUid() {
        return uid;
    }
}
