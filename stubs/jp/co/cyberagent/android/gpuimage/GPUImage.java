/*
 * Stand-in for the GPUImage fork (see GPUImageFilter): with no OpenGL here, rendering hands the
 * picture through unchanged.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.List;

public class GPUImage {

    public interface ResponseListener<T> {
        void response(T item);
    }

    public GPUImage(Context context) {
    }

    /**
     * Answers once for each filter, with the picture that filter gives.
     */
    public static void getBitmapForMultipleFilters(Bitmap bitmap, List<GPUImageFilter> filters, ResponseListener<Bitmap> listener) {
        for (GPUImageFilter filter : filters) {
            listener.response(bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, true));
        }
    }
}
