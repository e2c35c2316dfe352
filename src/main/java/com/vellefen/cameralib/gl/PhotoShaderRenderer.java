package com.vellefen.cameralib.gl;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Draws a picture through a filter's shader. OpenGL does not run here, so the frame it draws is
 * the picture as it is.
 */
public class PhotoShaderRenderer {

    private final Bitmap mBitmap;

    public PhotoShaderRenderer(Context context, ShaderString shader, Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public int getHeight() {
        return mBitmap.getHeight();
    }

    public int getWight() {
        return mBitmap.getWidth();
    }

    /**
     * A new picture of the drawn frame.
     */
    Bitmap drawFrame() {
        return mBitmap.copy(Bitmap.Config.ARGB_8888, true);
    }
}
