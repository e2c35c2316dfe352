/*
 * Stand-in for the GPUImage fork's view (see GPUImageFilter): with no OpenGL here it shows the
 * picture as it is, whatever the filter.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GPUImageView extends ImageView {

    private Bitmap mBitmap;

    public GPUImageView(Context context) {
        super(context);
    }

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFilter(GPUImageFilter filter) {
    }

    public void setImage(Bitmap bitmap) {
        mBitmap = bitmap;
        setImageBitmap(bitmap);
    }

    public void requestRender() {
        invalidate();
    }

    /**
     * Lets go of the picture shown and frees it.
     */
    public void recycleBitmap() {
        setImageDrawable(null);
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
        mBitmap = null;
    }
}
