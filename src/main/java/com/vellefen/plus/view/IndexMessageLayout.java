/*
 * A FrameLayout that, on Android versions before ICE_CREAM_SANDWICH, shrinks its height by 25dp
 * and moves its top edge down by the same amount whenever its size changes while it sits at top 0.
 * On API levels above HONEYCOMB it also sets its layer type to none at construction.
 */
package com.vellefen.plus.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.vellefen.plus.util.CommonUtil;

public class IndexMessageLayout extends FrameLayout {

    public IndexMessageLayout(Context context) {
        this(context, null, 0);
    }

    public IndexMessageLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexMessageLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            // LAYER_TYPE_NONE means the view is drawn without an offscreen layer.
            setLayerType(View.LAYER_TYPE_NONE, null);
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Before API 14, move below the status bar when placed at the top
        if (getTop() == 0 && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // 25dp, converted to pixels, is taken as the status-bar height.
            int statusHeight = CommonUtil.dpToPixels(25);

            int papa_h = h - statusHeight;
            this.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(papa_h, MeasureSpec.EXACTLY));
            // The bottom stays where it was, so the laid-out height is bottom minus statusHeight.
            // For example, with h 800 and statusHeight 38, the top moves to 38 and the height
            // becomes 762, matching the measured height.
            this.layout(getLeft(), statusHeight, getRight(), getBottom());
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

}
