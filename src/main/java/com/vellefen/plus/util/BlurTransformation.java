/*
 * Picasso transformation that blurs each loaded bitmap with Blur.fastblur at a fixed radius, which
 * is also part of its cache key.
 */
package com.vellefen.plus.util;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;
import com.vellefen.lightroom.core.Blur;
import com.vellefen.plus.WApplication;

public class BlurTransformation implements Transformation {
    int radius;

    public BlurTransformation(int radius) {
        this.radius = radius;
    }


    public Bitmap getBlurBitmap(Bitmap bitmap, int radius) {
        return Blur.fastblur(WApplication.getContext(), bitmap, radius);
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap roundBitMap = getBlurBitmap(source, radius);
        // Picasso expects the input recycled when a new bitmap is returned; if the blur hands back
        // the same object it must stay alive.
        if (roundBitMap != source) {
            source.recycle();
        }
        return roundBitMap;
    }

    @Override
    public String key() {
        return "Blur(radius=" + radius + ")";
    }
}
