package com.vellefen.cameralib.gl;

import android.graphics.Bitmap;

/**
 * One filter of the camera library: its name, its type number (0 is the picture as it is) and
 * its preview picture.
 */
public class ShaderString {

    private final String mName;
    private final int mFilterType;
    private final Bitmap mBitmap;

    public ShaderString(String name, int filterType, Bitmap bitmap) {
        mName = name;
        mFilterType = filterType;
        mBitmap = bitmap;
    }

    public String getName() {
        return mName;
    }

    public int getFilterType() {
        return mFilterType;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }
}
