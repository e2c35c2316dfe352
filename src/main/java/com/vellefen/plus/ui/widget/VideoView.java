package com.vellefen.plus.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The video player of a note. It fills the area its layout gives it, the area of the picture it
 * plays over, instead of shrinking to the video's aspect ratio.
 */
public class VideoView extends android.widget.VideoView {

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }
}
