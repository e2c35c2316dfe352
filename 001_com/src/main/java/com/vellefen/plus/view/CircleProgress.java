package com.vellefen.plus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round download progress: a faint ring with an arc for the percent done (0 to 100).
 */
public class CircleProgress extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mMainProgress;

    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    public void setMainProgress(int progress) {
        mMainProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        mPaint.setStrokeWidth(stroke);
        mOval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        mPaint.setColor(Color.argb(80, 255, 255, 255));
        canvas.drawArc(mOval, 0, 360, false, mPaint);
        mPaint.setColor(Color.WHITE);
        canvas.drawArc(mOval, -90, 360f * mMainProgress / 100, false, mPaint);
    }
}
