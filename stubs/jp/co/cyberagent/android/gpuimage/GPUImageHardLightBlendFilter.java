/*
 * Stand-in for the GPUImage fork (see GPUImageFilter): blends the texture picture over the picture in hard-light mode.
 */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageHardLightBlendFilter extends GPUImageTwoInputFilter {
}
