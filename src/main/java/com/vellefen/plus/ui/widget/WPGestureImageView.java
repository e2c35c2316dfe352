/*
 * A WPImageView that feeds its touch events to a GestureDetector and reports single and double
 * taps to an optional GestureListener. The detector uses this view as its base gesture listener,
 * where onDown returns true so the view keeps the whole gesture. A separate double-tap listener
 * sends the callbacks. A single tap is reported only after the detector confirms that no second
 * tap followed, and a double tap is reported on the second tap's up event.
 */
package com.vellefen.plus.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.vellefen.core.utils.LogUtil;

public class WPGestureImageView extends WPImageView implements GestureDetector.OnGestureListener {
    private GestureDetector mDetector;
    private GestureListener mListener;

    public WPGestureImageView(Context context) {
        super(context);
    }

    public WPGestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WPGestureImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setGestureListener(GestureListener listener) {
        mListener = listener;
    }

    /**
     * Registers this view as the detector's base OnGestureListener, then attaches an anonymous
     * double-tap listener that does the reporting.
     */
    private void setOnTapGestureListener() {
        // The detector is created in onFinishInflate, or on the first touch for views built in code.
        mDetector = new GestureDetector(this);
        mDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mListener != null) {
                    mListener.singleTap();
                }
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Only logs, because doubleTap is sent from onDoubleTapEvent instead.
                LogUtil.d("onSingleTapConfirmed");
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                // Runs for each event inside the double tap (down, moves, up), so doubleTap is
                // reported only on the up event.
                if (mListener != null && e.getActionMasked() == MotionEvent.ACTION_UP) {
                    mListener.doubleTap();
                }
                return false;
            }

        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setOnTapGestureListener();
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        if (mDetector == null) {
            setOnTapGestureListener();
        }
        // The detector's return value becomes this view's touch result.
        return mDetector.onTouchEvent(me);
    }
    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * Both callbacks are optional, since the view checks for a null listener before calling them.
     */
    public interface GestureListener {
        void singleTap();

        void doubleTap();

    }
}
