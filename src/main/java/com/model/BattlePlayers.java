/*
 * Holds one player's entry in a battle: name, picture, uid, bid count, winner, live and disqualify
 * flags, two timestamps, and a battle id, title and image, each behind a getter and setter. The
 * created and modified dates carry Firestore's ServerTimestamp annotation. When an object is
 * written with either date left null, Firestore fills it with the server's time, and reading a
 * document back fills both from the stored values.
 */
package com.model;

import com.google.firebase.firestore.ServerTimestamp;

import java.io.Serializable;
import java.util.Date;

public class BattlePlayers implements Serializable {
    private String name;
    private String pic;
    private String uid;
    /**
     * Primitive fields default to 0 and false when never set, so a player without a stored bid
     * count reads as zero bids and false for every flag.
     */
    private int bids;
    private boolean is_winner;
    private boolean is_live;
    private boolean disqualify;
    /**
     * Setting created or modified to a non-null value before a write sends that value instead of
     * the server time. Only a null triggers the server timestamp.
     */
    @ServerTimestamp
    private Date created;
    @ServerTimestamp
    private Date modified;
    private String battleId;
    private String battle_title;
    private String battle_image;

    public String getBattleId() {
        return battleId;
    }

    public String getBattle_image() {
        return battle_image;
    }

    public String getBattle_title() {
        return battle_title;
    }

    public int getBids() {
        return bids;
    }

    public Date getCreated() {
        return created;
    }

    public Date getModified() {
        return modified;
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

    public boolean isDisqualify() {
        return disqualify;
    }

    public boolean isIs_live() {
        return is_live;
    }

    public boolean isIs_winner() {
        return is_winner;
    }

    public void setBattleId(String battleId) {
        this.battleId = battleId;
    }

    public void setBattle_image(String battle_image) {
        this.battle_image = battle_image;
    }

    public void setBattle_title(String battle_title) {
        this.battle_title = battle_title;
    }

    public void setBids(int bids) {
        this.bids = bids;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public void setDisqualify(boolean disqualify) {
        this.disqualify = disqualify;
    }

    public void setIs_live(boolean is_live) {
        this.is_live = is_live;
    }

    public void setIs_winner(boolean is_winner) {
        this.is_winner = is_winner;
    }

    public void setModified(Date modified) {
        this.modified = modified;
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

}
