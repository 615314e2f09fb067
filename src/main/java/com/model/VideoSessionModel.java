/*
 * Pairs an int session value with a long time value in a Serializable bean with a default
 * constructor, so both Firestore mapping and Java serialization can handle it.
 */
package com.model;

import java.io.Serializable;

/**
 * Video Session Model Class
 */
public class VideoSessionModel implements Serializable {
    private int session;
    private long time;

    public int getSession() {
        return session;
    }

    public void setSession(int session) {
        this.session = session;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
