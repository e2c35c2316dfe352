/*
 * An ImageView that replaces standard drawing: onDraw stretches the current drawable over the full
 * view size, without calling the ImageView drawing, so scale type and padding have no effect.
 */
package com.vellefen.plus.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class WPImageView extends ImageView {

    private Drawable mDrawable;
    private int width  = 0;
    private int height = 0;

    public WPImageView(Context context) {
        super(context);
    }

    public WPImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WPImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    private void configureBounds() {

    }

    @Override
    protected void onDraw(Canvas canvas) {
        mDrawable = getDrawable();
        if (mDrawable != null) {
            width = getWidth();
            height = getHeight();
            // The bounds are reset on every draw, so size changes are picked up. When there is no
            // drawable, nothing is drawn.
            mDrawable.setBounds(0, 0, width, height);
            mDrawable.draw(canvas);
        }
    }
}
