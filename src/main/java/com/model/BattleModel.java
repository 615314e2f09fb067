/*
 * Holds one battle's details as private fields behind getter and setter pairs, and orders battles
 * by end date. compareTo and the static comparator compare end_date the same way, so sorting with
 * either puts an earlier end date before a later one. List fields are stored and returned as the
 * same ArrayList reference, so changes made through a getter's result show up in the model. The
 * Boolean-typed flags stay null until set, while players and minimum_coins default to zero.
 */
package com.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

public class BattleModel implements Serializable, Comparable<BattleModel> {
    /**
     * Orders by ascending end date: the result is negative when first ends before second, matching
     * compareTo. Both models need a non-null end_date.
     */
    public static final Comparator<BattleModel> descEndDate = (first, second) -> first.getEnd_date().compareTo(second.getEnd_date());

    private String id;
    private String title;
    private String description;
    private Date start_date;
    private Date end_date;
    private Date created;
    private String image;
    private String link;
    /**
     * These are Boolean wrappers, so unlike the int fields they can hold null. Unboxing a null
     * from getStatus or getBattle_status into a boolean throws NullPointerException.
     */
    private Boolean  status;
    private int players;
    private int minimum_coins;
    private Boolean battle_status;
    private ArrayList<String> country_in;
    private ArrayList<String> country_ex;
    private ArrayList<String>  winner_name;
    private ArrayList<String>  winner_uid;

    public Boolean getBattle_status() {
        return battle_status;
    }

    public ArrayList<String> getCountry_ex() {
        return country_ex;
    }

    public ArrayList<String> getCountry_in() {
        return country_in;
    }

    public Date getCreated() {
        return created;
    }

    public String getDescription() {
        return description;
    }

    public Date getEnd_date() {
        return end_date;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    public int getMinimum_coins() {
        return minimum_coins;
    }

    public int getPlayers() {
        return players;
    }

    public Date getStart_date() {
        return start_date;
    }

    public Boolean getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns the stored list itself, not a copy, so adding a winner through the result changes
     * this model directly.
     */
    public ArrayList<String> getWinner_name() {
        return winner_name;
    }

    public ArrayList<String> getWinner_uid() {
        return winner_uid;
    }

    public void setBattle_status(Boolean battle_status) {
        this.battle_status = battle_status;
    }

    public void setCountry_ex(ArrayList<String> country_ex) {
        this.country_ex = country_ex;
    }

    public void setCountry_in(ArrayList<String> country_in) {
        this.country_in = country_in;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEnd_date(Date end_date) {
        this.end_date = end_date;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setMinimum_coins(int minimum_coins) {
        this.minimum_coins = minimum_coins;
    }

    public void setPlayers(int players) {
        this.players = players;
    }

    public void setStart_date(Date start_date) {
        this.start_date = start_date;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWinner_name(ArrayList<String> winner_name) {
        this.winner_name = winner_name;
    }

    public void setWinner_uid(ArrayList<String> winner_uid) {
        this.winner_uid = winner_uid;
    }

    @Override
    public int compareTo(BattleModel o) {
        // Delegates to Date.compareTo, which gives a negative, zero or positive result as this
        // battle ends before, at or after o. A null end_date on either side throws
        // NullPointerException.
        return getEnd_date().compareTo(o.getEnd_date());
    }
}
