package com.vellefen.cameralib.gl;

import android.graphics.Bitmap;

/**
 * The off-screen surface a renderer draws on, read back as a picture. With no OpenGL here no
 * surface is made, and the picture is the renderer's frame.
 */
public class PixelBuffer {

    private PhotoShaderRenderer mRenderer;

    public PixelBuffer(int width, int height) {
    }

    public void setRenderer(PhotoShaderRenderer renderer) {
        mRenderer = renderer;
    }

    public Bitmap getBitmap() {
        return mRenderer == null ? null : mRenderer.drawFrame();
    }
}
