/*
 * Stand-in for the GPUImage fork (see GPUImageFilter): multiplies each colour by a 4x4 matrix.
 */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageColorMatrixFilter extends GPUImageFilter {

    public void setColorMatrix(float[] colorMatrix) {
    }
}
