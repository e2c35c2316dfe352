package com.vellefen.plus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A grid of the upload page that shows all its rows: it does not scroll by itself, the page
 * around it does.
 */
public class PhotoUpdataGridView extends GridView {

    public PhotoUpdataGridView(Context context) {
        this(context, null);
    }

    public PhotoUpdataGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
