/*
 * Stand-in for the GPUImage fork (see GPUImageFilter): multiplies each colour by a 4x4 matrix.
 */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageColorMatrixFilter extends GPUImageFilter {

    private float[] mColorMatrix = {
            1.0f, 0.0f, 0.0f, 0.0f,
            0.0f, 1.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 1.0f, 0.0f,
            0.0f, 0.0f, 0.0f, 1.0f
    };

    public void setColorMatrix(float[] colorMatrix) {
        mColorMatrix = colorMatrix;
    }
}
