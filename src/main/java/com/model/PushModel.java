/*
 * Collects the fields of one push-delivered offer through setters only; the class has no getters,
 * so nothing in it reads the values back.
 */
package com.model;

/**
 * An offer that a push notification brings: its page, icon and reward; status 0 while unseen.
 */
public class PushModel {
    private String title;
    private String description;
    private String iconURL;
    private String pageURL;
    private String type;
    /**
     * Starts at 0 when unset, the class comment's unseen state, so a new instance counts as unseen
     * until setStatus changes it.
     */
    private int status;
    private int reward;
    /**
     * Plain int id; 0 until set.
     */
    private int notifId;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIconURL(String iconURL) {
        this.iconURL = iconURL;
    }

    public void setPageURL(String pageURL) {
        this.pageURL = pageURL;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setReward(int reward) {
        this.reward = reward;
    }

    public void setNotifId(int notifId) {
        this.notifId = notifId;
    }
}
