/*
 * A RelativeLayout that, on Android versions before ICE_CREAM_SANDWICH, measures itself again 25dp
 * shorter each time its size changes while its top edge is at 0. The one- and two-argument
 * constructors delegate to the three-argument one.
 */
package com.vellefen.plus.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.vellefen.plus.util.CommonUtil;

public class IndexListLayout extends RelativeLayout {

    public IndexListLayout(Context context) {
        this(context, null, 0);
    }

    public IndexListLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexListLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Before API 14, shrink the height by the status bar when placed at the top
        if (getTop() == 0 && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // 25dp, converted to pixels, is taken as the status-bar height.
            int statusHeight = CommonUtil.dpToPixels(25);

            // For example, if dpToPixels(25) returns 38 and h is 800, the layout is measured at
            // exactly 762 pixels high and w wide.
            int papa_h = h - statusHeight;
            // Only the measured size changes here; unlike IndexMessageLayout, the position is left
            // as it is.
            this.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(papa_h, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }
}
