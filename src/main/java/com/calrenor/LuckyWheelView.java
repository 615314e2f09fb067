/*
 * Draws a wheel of equal slices, one for each item in list order, each in the item's colour with
 * its label, and spins it so a chosen slice ends under a pointer at the top. setData supplies the
 * items and must come before rotateTo, since the slice angle divides 360 by the item count.
 * rotateTo always restarts from rotation 0 and turns rounds full turns plus an offset, slowing
 * down as it goes. When the spin ends, the listener gets the same index that was passed in.
 */
package com.calrenor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.calrenor.model.SpinnerItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The lucky wheel: one slice for each item, in its colour and with its label. rotateTo turns the
 * wheel a number of rounds and stops with the chosen slice under the pointer at the top, then
 * tells the listener which slice won.
 */
public class LuckyWheelView extends View {

    public interface LuckyRoundItemSelectedListener {
        void onItemSelected(int index);
    }

    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private List<SpinnerItem> items = new ArrayList<>();
    /**
     * The default of 4 turns also gives a 4000 ms spin, because the duration is one second per
     * round.
     */
    private int rounds = 4;
    private boolean touchEnabled = true;
    private LuckyRoundItemSelectedListener listener;

    public LuckyWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Multiplying by scaledDensity makes 14 an sp size, so the labels follow the user's
        // font-size setting.
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setData(List items) {
        this.items = items;
        invalidate();
    }

    /** How many full turns the wheel makes before it stops. */
    public void setRound(int rounds) {
        this.rounds = rounds;
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    public void setLuckyRoundItemSelectedListener(LuckyRoundItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When touch is off, this returns false without calling super, so the view neither
        // consumes nor handles the touch.
        return touchEnabled && super.onTouchEvent(event);
    }

    public void rotateTo(int index) {
        float slice = 360f / items.size();
        // Slice i spans i*slice..(i+1)*slice clockwise from the top; its middle ends under the pointer.
        float target = 360f * rounds + (360f - (index * slice + slice / 2));
        // animate().rotation sets an absolute angle, so without this reset a second spin would
        // start from the last angle and could barely turn at all.
        setRotation(0);
        // Example with 4 items, rounds 4 and index 1: slice is 90, and target is 1440 + (360 -
        // 135) = 1665 degrees. Slice 1's middle, 135 degrees clockwise from the top, turns 225
        // more to reach the top, and the spin lasts 4000 ms.
        animate().rotation(target).setDuration(rounds * 1000L).setInterpolator(new DecelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The view's animator is shared by every animate() call, so the listener
                        // is cleared here to stop it firing again after later animations on this
                        // view.
                        animate().setListener(null);
                        if (listener != null) {
                            listener.onItemSelected(index);
                        }
                    }
                });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (items.isEmpty()) {
            return;
        }
        // The wheel uses the smaller side and is centred in the view. A 1080 by 1200 view gets
        // bounds of (0, 60, 1080, 1140).
        float size = Math.min(getWidth(), getHeight());
        bounds.set((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
        float slice = 360f / items.size();
        for (int i = 0; i < items.size(); i++) {
            SpinnerItem item = items.get(i);
            // Canvas angle 0 points right, so -90 puts slice 0's start at the top, matching the
            // angles rotateTo uses.
            float start = -90 + i * slice;
            slicePaint.setColor(item.color);
            canvas.drawArc(bounds, start, slice, true, slicePaint);
            double middle = Math.toRadians(start + slice / 2);
            // Each label sits on its slice's middle angle, a third of the size from the centre,
            // which is two thirds of the radius.
            canvas.drawText(item.label, bounds.centerX() + (float) Math.cos(middle) * size / 3,
                    bounds.centerY() + (float) Math.sin(middle) * size / 3, textPaint);
        }
    }
}
