/*
 * An ImageView that feeds its touches to a GestureDetector, so taps and double taps reach a
 * TimeLineImageGesture callback set through setCallBack.
 */
package com.vellefen.plus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class TimeLineImageView extends ImageView {

    TimeLineImageGesture gestureListener;
    GestureDetector mGestureDetector;
    /**
     * Kept here only so getCallBack can return it; the gesture listener holds its own reference.
     */
    private TimeLineImageGesture.ImageViewGestureCallBack callBack;

    public TimeLineImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initGesture(context);
    }

    /**
     * Every constructor sets up gesture detection.
     * setCallBack relies on it having run.
     */
    public TimeLineImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGesture(context);
    }

    private void initGesture(Context context) {
        gestureListener = new TimeLineImageGesture(context);
        mGestureDetector = new GestureDetector(context, gestureListener);
        // Being long-clickable makes the view's own onTouchEvent consume the down event when the
        // detector returns false. The view then keeps receiving the rest of the gesture, and the
        // detector can see double taps.
        setLongClickable(true);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mGestureDetector.onTouchEvent(event);
            }
        });
    }

    public TimeLineImageView(Context context) {
        super(context);
        initGesture(context);
    }


    public TimeLineImageGesture.ImageViewGestureCallBack getCallBack() {
        return callBack;
    }

    /**
     * Needs gestureListener, which every constructor creates.
     */
    public void setCallBack(TimeLineImageGesture.ImageViewGestureCallBack callBack) {
        this.callBack = callBack;
        gestureListener.setCallBack(callBack);
    }

}
