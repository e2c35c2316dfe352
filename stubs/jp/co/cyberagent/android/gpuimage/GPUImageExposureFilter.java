/*
 * Stand-in for the GPUImage fork (see GPUImageFilter): brightens or darkens by an exposure in
 * stops, -10 to 10, 0 leaving the picture as it is.
 */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageExposureFilter extends GPUImageFilter {

    public void setExposure(float exposure) {
    }
}
