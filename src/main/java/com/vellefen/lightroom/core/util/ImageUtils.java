package com.vellefen.lightroom.core.util;

import android.graphics.Bitmap;

import java.io.File;

/**
 * Picture files of the filter steps.
 */
public class ImageUtils {

    public static boolean storeImage(Bitmap bitmap, File file) {
        return BitmapUtil.storeImage(bitmap, file);
    }
}
