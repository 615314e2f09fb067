package com.APIListeners;

/**
 * Answers whether an app install is new on this device.
 */
public interface PackageCreditAvailable {
    /**
     * True when this device has not had the app installed before.
     */
    void onResult(boolean isNew);
}
