/*
 * Draws one dot per page using two drawables. The caller sets the page count and the current
 * index, each setter invalidates the view, and onDraw places the dots as one row centred
 * horizontally and vertically. Nothing is drawn for zero or one page.
 */
package com.vellefen.plus.emotion.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.vellefen.plus.R;

/**
 * A centred row of dots, one per page, the current one highlighted.
 */
public class PageIndicatorView extends View {

    private int mTotalPage;
    private int mCurrentPage;
    private final Drawable mCurrentDot;
    private final Drawable mDot;
    private final int mDotSize;
    private final int mSpacing;

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCurrentDot = getResources().getDrawable(R.drawable.emotion_page_1);
        mDot = getResources().getDrawable(R.drawable.emotion_page_2);
        float density = getResources().getDisplayMetrics().density;
        // Dots and gaps are both 6 dp, turned into pixels by the screen density and truncated; at
        // density 2 each is 12 px.
        mDotSize = (int) (6 * density);
        mSpacing = (int) (6 * density);
    }

    public void setTotalPage(int totalPage) {
        mTotalPage = totalPage;
        invalidate();
    }

    public void setCurrentPage(int currentPage) {
        mCurrentPage = currentPage;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mTotalPage <= 1) {
            return;
        }
        // For example, 3 pages at 12 px give a row of 3*12 + 2*12 = 60. In a 200 px wide view,
        // left = 70 and the dots start at 70, 94 and 118. A row wider than the view gives a
        // negative left, and the outer dots fall outside.
        int rowWidth = mTotalPage * mDotSize + (mTotalPage - 1) * mSpacing;
        int left = (getWidth() - rowWidth) / 2;
        int top = (getHeight() - mDotSize) / 2;
        for (int i = 0; i < mTotalPage; i++) {
            // A current page outside 0..total-1 matches no index, so no dot is highlighted.
            Drawable dot = i == mCurrentPage ? mCurrentDot : mDot;
            int x = left + i * (mDotSize + mSpacing);
            dot.setBounds(x, top, x + mDotSize, top + mDotSize);
            dot.draw(canvas);
        }
    }
}
