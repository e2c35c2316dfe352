/*
 * Stand-in for the GPUImage fork (see GPUImageFilter): a filter with a second, texture picture.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImageTwoInputFilter extends GPUImageFilter {

    /**
     * The second input's texture, -1 until one is loaded or handed over.
     */
    protected int filterSourceTexture2 = -1;
    private Bitmap mBitmap;

    public GPUImageTwoInputFilter() {
        this(NO_FILTER_FRAGMENT_SHADER);
    }

    public GPUImageTwoInputFilter(String fragmentShader) {
        this(NO_FILTER_VERTEX_SHADER, fragmentShader);
    }

    public GPUImageTwoInputFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * How the second picture lies against the first.
     */
    public void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
    }
}
