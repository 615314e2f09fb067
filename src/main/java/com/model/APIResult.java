package com.model;

/**
 * Result of an API call: whether it failed, its data and a message.
 */
public class APIResult {
    /**
     * These fields stay false or null until their setter runs.
     */
    private boolean error;
    private String data;
    private String message;

    public void setError(boolean error) {
        this.error = error;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
