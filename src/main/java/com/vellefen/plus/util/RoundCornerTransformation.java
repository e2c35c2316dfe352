/*
 * Draws the source through a clamped BitmapShader into a new ARGB_8888 bitmap of the same size, as
 * one rounded rectangle. Only pixels inside the rounded shape stay opaque. The source is recycled
 * and the new bitmap is returned.
 */
package com.vellefen.plus.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * Rounds the corners of a picture, for Picasso and for Ion alike. A radius at least half the
 * side gives a circle.
 */
public class RoundCornerTransformation implements com.squareup.picasso.Transformation, com.koushikdutta.ion.bitmap.Transform {

    private final int mRadius;

    public RoundCornerTransformation(int radius) {
        mRadius = radius;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // A zero or negative radius returns the source untouched and does not recycle it.
        if (mRadius <= 0) {
            return source;
        }
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(output).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), mRadius, mRadius, paint);
        if (output != source) {
            source.recycle();
        }
        return output;
    }

    @Override
    public String key() {
        // The radius is part of the cache key, e.g. round12, so results with different radii are
        // kept apart.
        return "round" + mRadius;
    }
}
