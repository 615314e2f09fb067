package com.APIListeners;

/**
 * Answers whether a device, or a battle player, is new.
 */
public interface ReferralBonusAvailable {
    /**
     * True when the device, or the battle player, has not been seen before.
     */
    void onResult(boolean isNew);
}
