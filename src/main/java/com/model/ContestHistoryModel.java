/*
 * Serializable holder for playpackage, status, contest and date values, each read and written
 * through a plain getter and setter.
 */
package com.model;

import java.io.Serializable;
import java.util.Date;

public class ContestHistoryModel implements Serializable {
    private String playpackage;
    private String status;
    private String contest;
    private Date date;

    public String getContest() {
        return contest;
    }

    /**
     * Returns the stored Date object itself, so changing it changes this record too.
     */
    public Date getDate() {
        return date;
    }

    public String getPlaypackage() {
        return playpackage;
    }

    public String getStatus() {
        return status;
    }

    public void setContest(String contest) {
        this.contest = contest;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setPlaypackage(String playpackage) {
        this.playpackage = playpackage;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
