/*
 * Holds a String, two longs and a float, all public and all set by the constructor, with equality
 * over all four values and a hash over the string alone.
 */
package com.cytatro.sdk.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * Data container for CytaTro surveys.
 */
@SuppressWarnings({"WeakerAccess"})
public class Survey implements Serializable {

    public String b;
    public long c;
    public long d;
    public float e;

    public Survey(final String stringValue, final long firstLong, final long secondLong, final float floatValue) {
        this.b = stringValue;
        this.c = firstLong;
        this.d = secondLong;
        this.e = floatValue;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Survey)) {
            return false;
        }

        Survey org = (Survey) obj;

        // TextUtils.equals treats two null strings as equal, so a null b on both sides still
        // compares as a match.
        boolean isStringsEqual = TextUtils.equals(org.b, this.b);

        boolean isFirstLongsEqual = (org.c == this.c);

        boolean isSecondLongsEqual = (org.d == this.d);

        boolean isFloatsEqual = (org.e == this.e);

        return isStringsEqual && isFirstLongsEqual && isSecondLongsEqual && isFloatsEqual;
    }

    @Override
    public int hashCode() {
        // Only b feeds the hash. Equal surveys share b and so share a hash, while surveys that
        // differ only in c, d or e collide.
        return b.hashCode();
    }
}
