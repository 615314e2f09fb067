package com.dortara;

/**
 * Goes on once an ad has been shown and closed, or could not be shown.
 */
public interface AdsListener {
    /**
     * Called in both cases, so the caller always goes on.
     */
    void onAdClosed();
}
