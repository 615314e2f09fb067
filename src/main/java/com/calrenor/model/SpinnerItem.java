package com.calrenor.model;

/**
 * One slice of the lucky wheel: its label, colour and the prize it gives (type 1: coins).
 */
public class SpinnerItem {
    public String label;
    /**
     * Only type 1 is described here, as coins.
     */
    public int type;
    public int value;
    /**
     * An ARGB colour used as is, so its alpha byte must be set or the slice is invisible.
     */
    public int color;
}
