package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A spinning progress circle; startAnimation sets it spinning.
 */
public class CircularProgressView extends ProgressBar {

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAnimation() {
        // Indeterminate mode spins without a progress value; nothing in this class stops it again.
        setIndeterminate(true);
    }
}
