/*
 * Stand-in for the GPUImage fork (see GPUImageFilter): blends the texture picture over the picture in overlay mode.
 */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageOverlayBlendFilter extends GPUImageTwoInputFilter {
}
