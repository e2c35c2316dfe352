/*
 * Draws a gray track with eleven tick marks and a white circle on the selected tick. Drawing and
 * touch both place ticks through tickX, so they always agree; a touch picks the nearest tick, and
 * the listener hears only of real changes.
 */
package com.vellefen.plus.ui.activity.filter.vender;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A slider over the ticks 0 to 10 with one thumb, which snaps to the nearest tick. Dragging it
 * reports the new tick to the listener; setIndex only moves it.
 */
public class RangeBar extends View {

    private static final int TICK_COUNT = 11;

    public interface OnRangeBarChangeListener {
        /**
         * Both index arguments carry the same value, since there is a single thumb.
         */
        void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnRangeBarChangeListener mListener;
    private int mIndex;

    public RangeBar(Context context) {
        super(context);
    }

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        mListener = listener;
    }

    public void setIndex(int index) {
        // setIndex(15) shows tick 10, and setIndex(-3) shows tick 0.
        mIndex = Math.max(0, Math.min(TICK_COUNT - 1, index));
        invalidate();
    }

    private float radius() {
        return getHeight() / 4f;
    }

    private float tickX(int index) {
        float left = getPaddingLeft() + radius();
        float right = getWidth() - getPaddingRight() - radius();
        // Ticks are inset one radius from each padded side, so the circle stays inside the view.
        // For width 220, no padding and radius 10, tick 5 is at 10 + 200*5/10 = 110.
        return left + (right - left) * index / (TICK_COUNT - 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() / 2f;
        mPaint.setColor(Color.GRAY);
        mPaint.setStrokeWidth(2);
        canvas.drawLine(tickX(0), y, tickX(TICK_COUNT - 1), y, mPaint);
        for (int i = 0; i < TICK_COUNT; i++) {
            canvas.drawLine(tickX(i), y - radius() / 2, tickX(i), y + radius() / 2, mPaint);
        }
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(tickX(mIndex), y, radius(), mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float step = tickX(1) - tickX(0);
        // The step is zero or less when the width is too small, as before layout; the index is
        // then kept rather than dividing by it. With step 20 and tickX(0)=10, x=57 rounds 2.35 to
        // tick 2.
        int index = step <= 0 ? mIndex : Math.round((event.getX() - tickX(0)) / step);
        index = Math.max(0, Math.min(TICK_COUNT - 1, index));
        if (index != mIndex) {
            mIndex = index;
            invalidate();
            if (mListener != null) {
                mListener.onIndexChangeListener(this, mIndex, mIndex);
            }
        }
        // Returning true keeps the following move events coming to this view.
        return true;
    }
}
