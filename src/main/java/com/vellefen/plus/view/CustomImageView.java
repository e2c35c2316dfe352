/*
 * Tints the image while it is pressed by reacting to changes of the drawable state.
 */
package com.vellefen.plus.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A clickable avatar that darkens while it is pressed.
 */
public class CustomImageView extends ImageView {

    public CustomImageView(Context context) {
        this(context, null);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // A black filter of alpha 80 out of 255 with SRC_ATOP covers only the drawn pixels, so
        // transparent parts stay clear. Any other state removes it.
        if (isPressed()) {
            setColorFilter(Color.argb(80, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
        } else {
            clearColorFilter();
        }
    }
}
