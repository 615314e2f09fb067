package com.github.vipulasri.timelineview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the TimelineView library (com.github.vipulasri:timelineview, which no registry
 * serves): one step of a vertical timeline, a marker with a line above and a line below it. The
 * first step has no line above, the last none below.
 */
public class TimelineView extends View {

    public static final int NORMAL = 0;
    public static final int START = 1;
    public static final int END = 2;
    public static final int ONLYONE = 3;

    private final Paint startPaint = new Paint();
    private final Paint endPaint = new Paint();
    private Drawable marker;
    private boolean drawStartLine = true;
    private boolean drawEndLine = true;

    /**
     * Layout attributes such as marker size or line width are ignored here, unlike the library,
     * which reads them from XML.
     */
    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        startPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        endPaint.setStrokeWidth(startPaint.getStrokeWidth());
    }

    /** The type of the step at a position of a timeline of the given size. */
    public static int getTimeLineViewType(int position, int totalSize) {
        if (totalSize == 1) {
            return ONLYONE;
        } else if (position == 0) {
            return START;
        } else if (position == totalSize - 1) {
            return END;
        }
        return NORMAL;
    }

    public void initLine(int viewType) {
        drawStartLine = viewType != START && viewType != ONLYONE;
        drawEndLine = viewType != END && viewType != ONLYONE;
        invalidate();
    }

    public void setMarker(Drawable marker) {
        this.marker = marker;
        invalidate();
    }

    public void setStartLineColor(int color, int viewType) {
        startPaint.setColor(color);
        initLine(viewType);
    }

    public void setEndLineColor(int color, int viewType) {
        endPaint.setColor(color);
        initLine(viewType);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = getWidth() / 2f;
        int size = Math.min(getWidth(), getHeight()) / 2;
        int top = (getHeight() - size) / 2;
        if (drawStartLine) {
            canvas.drawLine(x, 0, x, top, startPaint);
        }
        if (drawEndLine) {
            canvas.drawLine(x, top + size, x, getHeight(), endPaint);
        }
        if (marker != null) {
            marker.setBounds((getWidth() - size) / 2, top, (getWidth() + size) / 2, top + size);
            marker.draw(canvas);
        }
    }
}
