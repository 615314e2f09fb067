package com.dortara;

import android.content.Context;
import android.view.Window;

import androidx.core.content.ContextCompat;

/**
 * Small helpers shared by the screens.
 */
public class Helpers {

    private final Context context;

    public Helpers(Context context) {
        this.context = context;
    }

    /**
     * Colours the navigation bar with a colour resource; the callers colour the status bar
     * themselves.
     */
    public void applyWindowColor(Window window, int colorRes) {
        window.setNavigationBarColor(ContextCompat.getColor(context, colorRes));
    }
}
