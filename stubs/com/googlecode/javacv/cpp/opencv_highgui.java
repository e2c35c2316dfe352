/*
 * Stand-in for JavaCV's OpenCV highgui (see opencv_core): loads a picture file as 8-bit BGR.
 */
package com.googlecode.javacv.cpp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class opencv_highgui {

    /**
     * The picture in three channels, blue, green, red; null when the file can't be read.
     */
    public static opencv_core.IplImage cvLoadImage(String filename) {
        Bitmap bitmap = BitmapFactory.decodeFile(filename);
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        bitmap.recycle();
        opencv_core.IplImage image = new opencv_core.IplImage(width, height, opencv_core.IPL_DEPTH_8U, 3);
        for (int i = 0; i < pixels.length; i++) {
            image.data[i * 3] = (byte) pixels[i];
            image.data[i * 3 + 1] = (byte) (pixels[i] >> 8);
            image.data[i * 3 + 2] = (byte) (pixels[i] >> 16);
        }
        return image;
    }
}
