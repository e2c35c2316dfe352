package com.vellefen.plus.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;

/**
 * The pager of the note detail screen, inside a panel that is dragged down to close. Once a drag
 * goes sideways it keeps the panel (the view set with setViewParent) from taking it, so paging
 * and closing don't fight over one gesture.
 */
public class NoteViewPager extends ViewPager {

    private ViewParent mViewParent;
    private float mDownX;
    private float mDownY;
    private final int mTouchSlop;

    public NoteViewPager(Context context) {
        this(context, null);
    }

    public NoteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setViewParent(ViewParent viewParent) {
        mViewParent = viewParent;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mViewParent != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = ev.getX();
                    mDownY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = Math.abs(ev.getX() - mDownX);
                    if (dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
                        mViewParent.requestDisallowInterceptTouchEvent(true);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mViewParent.requestDisallowInterceptTouchEvent(false);
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
