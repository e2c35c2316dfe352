package com.vellefen.plus.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Scales pictures for sharing.
 */
public class BitmapUtil {

    /**
     * The picture in the file scaled to width by height; it is decoded no larger than needed.
     */
    public static Bitmap bitmapResize(String filePath, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = Math.max(1, Math.min(options.outWidth / width, options.outHeight / height));
        options.inJustDecodeBounds = false;
        Bitmap source = BitmapFactory.decodeFile(filePath, options);
        return source == null ? null : bitmapResize(source, width, height);
    }

    public static Bitmap bitmapResize(Bitmap source, int width, int height) {
        return Bitmap.createScaledBitmap(source, width, height, true);
    }
}
