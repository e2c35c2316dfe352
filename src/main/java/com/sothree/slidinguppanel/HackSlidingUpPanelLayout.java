/*
 * Wraps SlidingUpPanelLayout so that any Throwable thrown by its touch handling is printed and
 * swallowed instead of propagating out of the view's event dispatch.
 */
package com.sothree.slidinguppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class HackSlidingUpPanelLayout extends SlidingUpPanelLayout {

    public HackSlidingUpPanelLayout(Context context) {
        super(context);
    }

    public HackSlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HackSlidingUpPanelLayout(Context context, AttributeSet attrs,
                                    int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * On a throw, false is returned, so the event counts as not intercepted and children keep
     * receiving it.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean ret = false;
        try {
            ret = super.onInterceptTouchEvent(ev);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return ret;
    }

    /**
     * On a throw, false is returned, so this view reports the event as not consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean ret = false;
        try {
            ret = super.onTouchEvent(ev);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return ret;
    }


}
