/*
 * Turns gesture detector events into click and double-click calls on an optional callback, and
 * returns the base listener's result for each event.
 */
package com.vellefen.plus.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Description:时间线图片手势
 */
public class TimeLineImageGesture extends GestureDetector.SimpleOnGestureListener {

    private ImageViewGestureCallBack callBack;

    public TimeLineImageGesture(Context context) {

    }

    /**
     * The detector calls this only once a second tap has been ruled out, so a double tap reaches
     * onDoubleClick alone and never onClick as well.
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        if (callBack != null)
            callBack.onClick();
        return super.onSingleTapConfirmed(event);
    }


    @Override
    public boolean onDoubleTap(MotionEvent event) {
        if (callBack != null)
            callBack.onDoubleClick();
        return super.onDoubleTap(event);
    }


    public ImageViewGestureCallBack getCallBack() {
        return callBack;
    }

    public void setCallBack(ImageViewGestureCallBack callBack) {
        this.callBack = callBack;
    }


    public static interface ImageViewGestureCallBack {
        //点击了
        public void onClick();

        //双击了
        public void onDoubleClick();
    }
}
