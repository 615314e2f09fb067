/*
 * Serializable record of a name, uid, reward text, contest number and date; it has getters only
 * and never assigns its fields, so they stay null or 0 unless set by deserialization.
 */
package com.model;

import java.io.Serializable;
import java.util.Date;

public class WinnersModel implements Serializable {
    private String name;
    private String uid;
    private String reward;
    private int contest;
    private Date date;

    public int getContest() {
        return contest;
    }

    public Date getDate() {
        return date;
    }

    public String getName() {
        return name;
    }

    public String getReward() {
        return reward;
    }

    public String getUid() {
        return uid;
    }
}
