package com.dortara;

/**
 * Learns, once an ad is over, whether it was shown.
 */
public interface AdShownListener {
    /**
     * False when the ad failed to load or failed to display.
     */
    void onAdShown(boolean shown);
}
