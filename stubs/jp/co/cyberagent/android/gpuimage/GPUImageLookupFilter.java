/*
 * Stand-in for the GPUImage fork (see GPUImageFilter): maps each colour through the texture picture, a colour lookup table.
 */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageLookupFilter extends GPUImageTwoInputFilter {
}
