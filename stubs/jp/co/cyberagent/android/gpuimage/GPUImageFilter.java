/*
 * Stand-in for the GPUImage fork the app was written against (no served version matches it). It
 * is a renderer: OpenGL does not run here, so a filter holds its settings and draws nothing.
 */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {

    private boolean mIsInitialized;

    public void init() {
        mIsInitialized = true;
    }

    public boolean isInitialized() {
        return mIsInitialized;
    }

    public void destroy() {
        mIsInitialized = false;
    }
}
