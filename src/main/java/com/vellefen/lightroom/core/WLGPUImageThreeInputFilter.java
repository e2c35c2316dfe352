package com.vellefen.lightroom.core;

import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

/**
 * A filter with two texture pictures besides the one it draws.
 */
public class WLGPUImageThreeInputFilter extends GPUImageTwoInputFilter {

    private Bitmap mBitmap3;

    public void setBitmap3(Bitmap bitmap) {
        mBitmap3 = bitmap;
    }

    public Bitmap getBitmap3() {
        return mBitmap3;
    }
}
