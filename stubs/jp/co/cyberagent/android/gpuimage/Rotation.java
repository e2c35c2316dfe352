/*
 * Stand-in for the GPUImage fork (see GPUImageFilter): a quarter-turn of the picture, clockwise.
 */
package jp.co.cyberagent.android.gpuimage;

public enum Rotation {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270
}
