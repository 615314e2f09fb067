/*
 * Holds a long, a float, a String and an int, all public and all set by the constructor, with
 * equality over all four values.
 */
package com.cytatro.sdk.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * Data container for CytaTro rewards.
 */
@SuppressWarnings({"WeakerAccess"})
public class Reward implements Serializable {
    public long b;

    public float c;

    public String d;

    public int e;

    public Reward(long longValue, float floatValue, String stringValue, int intValue) {
        this.b = longValue;
        this.c = floatValue;
        this.d = stringValue;
        this.e = intValue;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Reward)) {
            return false;
        }

        Reward rew = (Reward) obj;

        // TextUtils.equals counts two null d values as equal, so d may be null on either side.
        return (rew.b == this.b) &&
               (rew.c == this.c) &&
               (TextUtils.equals(rew.d, this.d)) &&
               (rew.e == this.e);
    }

    @Override
    public int hashCode() {
        // The hash keeps only the low 32 bits of b, so b = 4294967297 casts to 1. Rewards that are
        // equal share b, so they always share a hash.
        return (int) b;
    }
}
