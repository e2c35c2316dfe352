/*
 * A progress ring: setMainProgress clamps and stores the value and asks for a redraw, and onDraw
 * fits a square into the view, strokes a faint full circle, then strokes a white arc whose sweep
 * is proportional to the stored value.
 */
package com.vellefen.plus.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top with a download's progress, 0 to 100, over a faint
 * full ring; it is drawn on the view's background.
 */
public class CircleProgress extends View {

    private int mMainProgress;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setMainProgress(int progress) {
        // Clamps out-of-range input: 150 becomes 100 and -5 becomes 0.
        mMainProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half of a stroke lies outside its path, so insetting by half the width keeps the ring
        // inside the view.
        float inset = mPaint.getStrokeWidth() / 2;
        // Takes the largest centred square. A 200x120 view with a 6px stroke (density 2) gives
        // size 114, left 43 and top 3.
        float size = Math.min(getWidth(), getHeight()) - 2 * inset;
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        mOval.set(left, top, left + size, top + size);
        mPaint.setColor(0x40FFFFFF);
        canvas.drawOval(mOval, mPaint);
        mPaint.setColor(0xFFFFFFFF);
        // Dividing by 100f keeps fractional sweeps; progress 25 sweeps 90 degrees.
        canvas.drawArc(mOval, -90, 360 * mMainProgress / 100f, false, mPaint);
    }
}
