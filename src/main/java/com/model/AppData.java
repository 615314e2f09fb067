/*
 * Plain container for app settings: three string lists, several int values, a few strings and a
 * nullable Boolean, each with a getter and a setter that read or write the field directly without
 * checks. Fields that are never set stay at Java defaults: 0 for ints and null for lists, strings
 * and the Boolean.
 */
package com.model;

import java.util.ArrayList;

public class AppData {
    /**
     * Getters and setters pass these list objects through as they are, so a list given to a setter
     * or returned by a getter is shared with this object, and edits through either reference show
     * in both.
     */
    private ArrayList<String> banned;
    private ArrayList<String> tier_1;
    private ArrayList<String> tier_2;
    private String appnext_pid;
    private int version;
    /**
     * Int setters store any value they receive, zero and negatives included.
     */
    private int video_interval;
    private int welcome_bonus;
    private int invite_bonus_1;
    private int invite_bonus_2;
    private int invite_bonus_3;
    private int mini_bonus;
    private int code_bonus;
    private int appnext_frequency;
    private String contest_new;
    private String contest_data;
    private String whats_new;
    /**
     * Boxed, so it has three states: true, false, or null when never set.
     */
    private Boolean multioffer_status;


    public int getAppnext_frequency() {
        return appnext_frequency;
    }

    public String getAppnext_pid() {
        return appnext_pid;
    }

    /**
     * Returns null until setBanned has been called.
     */
    public ArrayList<String> getBanned() {
        return banned;
    }

    public int getCode_bonus() {
        return code_bonus;
    }

    public String getContest_data() {
        return contest_data;
    }

    public String getContest_new() {
        return contest_new;
    }

    public int getInvite_bonus_1() {
        return invite_bonus_1;
    }

    public int getInvite_bonus_2() {
        return invite_bonus_2;
    }

    public int getInvite_bonus_3() {
        return invite_bonus_3;
    }

    public int getMini_bonus() {
        return mini_bonus;
    }

    /**
     * May return null; assigning the result to a boolean unboxes it and then throws
     * NullPointerException.
     */
    public Boolean getMultioffer_status() {
        return multioffer_status;
    }

    public ArrayList<String> getTier_1() {
        return tier_1;
    }

    public ArrayList<String> getTier_2() {
        return tier_2;
    }

    public int getVersion() {
        return version;
    }

    public int getVideo_interval() {
        return video_interval;
    }

    public int getWelcome_bonus() {
        return welcome_bonus;
    }

    public String getWhats_new() {
        return whats_new;
    }

    public void setAppnext_frequency(int appnext_frequency) {
        this.appnext_frequency = appnext_frequency;
    }

    public void setAppnext_pid(String appnext_pid) {
        this.appnext_pid = appnext_pid;
    }

    public void setBanned(ArrayList<String> banned) {
        this.banned = banned;
    }

    public void setCode_bonus(int code_bonus) {
        this.code_bonus = code_bonus;
    }

    public void setContest_data(String contest_data) {
        this.contest_data = contest_data;
    }

    public void setContest_new(String contest_new) {
        this.contest_new = contest_new;
    }

    public void setInvite_bonus_1(int invite_bonus_1) {
        this.invite_bonus_1 = invite_bonus_1;
    }

    public void setInvite_bonus_2(int invite_bonus_2) {
        this.invite_bonus_2 = invite_bonus_2;
    }

    public void setInvite_bonus_3(int invite_bonus_3) {
        this.invite_bonus_3 = invite_bonus_3;
    }

    public void setMini_bonus(int mini_bonus) {
        this.mini_bonus = mini_bonus;
    }

    public void setMultioffer_status(Boolean multioffer_status) {
        this.multioffer_status = multioffer_status;
    }

    public void setTier_1(ArrayList<String> tier_1) {
        this.tier_1 = tier_1;
    }

    public void setTier_2(ArrayList<String> tier_2) {
        this.tier_2 = tier_2;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setVideo_interval(int video_interval) {
        this.video_interval = video_interval;
    }

    public void setWelcome_bonus(int welcome_bonus) {
        this.welcome_bonus = welcome_bonus;
    }

    public void setWhats_new(String whats_new) {
        this.whats_new = whats_new;
    }
}
