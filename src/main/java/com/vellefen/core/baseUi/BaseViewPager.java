package com.vellefen.core.baseUi;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * A ViewPager that can be told to page in one direction only. With RightOnly it only moves on to
 * the page on the right (the finger moving left) and leaves a drag to the right to its parents,
 * e.g. the swipe that closes a SwipeActivity; All is the plain pager.
 */
public class BaseViewPager extends ViewPager {

    public enum gestureType {
        RightOnly, All
    }

    private gestureType mGestureType = gestureType.All;
    private float mDownX;
    private boolean mDecided;
    private boolean mRefused;
    private final int mTouchSlop;

    public BaseViewPager(Context context) {
        this(context, null);
    }

    public BaseViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setmGestureType(gestureType type) {
        mGestureType = type;
    }

    /**
     * True for the rest of a gesture whose first move past the touch slop went right (towards the
     * left page) while only right is allowed.
     */
    private boolean isRefused(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDecided = false;
            mRefused = false;
        } else if (!mDecided && ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
            mDecided = true;
            mRefused = mGestureType == gestureType.RightOnly && ev.getX() > mDownX;
        }
        return mRefused;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !isRefused(ev) && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !isRefused(ev) && super.onTouchEvent(ev);
    }
}
