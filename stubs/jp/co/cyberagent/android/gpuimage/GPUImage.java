/*
 * Stand-in for the GPUImage fork (see GPUImageFilter): with no OpenGL here, rendering hands the
 * picture through unchanged, and saving writes the picture it was given to the named file.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.vellefen.lightroom.core.util.BitmapUtil;

import java.io.File;
import java.util.List;

public class GPUImage {

    public interface ResponseListener<T> {
        void response(T item);
    }

    public interface OnPictureSavedListener {
        void onPictureSaved(Uri uri, String filePath);
    }

    private Bitmap mCurrentBitmap;

    public GPUImage(Context context) {
    }

    public void setFilter(GPUImageFilter filter) {
    }

    public void setImage(Bitmap bitmap) {
        mCurrentBitmap = bitmap;
    }

    /**
     * A new picture with the filter applied, which here is the picture as it was.
     */
    public Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        return copy(bitmap);
    }

    /**
     * Answers once for each filter, with the picture that filter gives; with no filter (the Normal
     * preset), once with the picture as it is: the editor's thumbnail task waits for an answer.
     */
    public static void getBitmapForMultipleFilters(Bitmap bitmap, List<GPUImageFilter> filters, ResponseListener<Bitmap> listener) {
        for (GPUImageFilter filter : filters) {
            listener.response(copy(bitmap));
        }
        if (filters.isEmpty()) {
            listener.response(copy(bitmap));
        }
    }

    private static Bitmap copy(Bitmap bitmap) {
        return bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, true);
    }

    /**
     * Writes the current picture, filtered, to folder/fileName and answers with that file.
     */
    public void saveToPictures(String folderName, String fileName, OnPictureSavedListener listener) {
        saveToPictures(mCurrentBitmap, new File(folderName, fileName).getPath(), listener);
    }

    /**
     * Writes the given picture, filtered, to the file path and answers with that file.
     */
    public void saveToPictures(Bitmap bitmap, String filePath, OnPictureSavedListener listener) {
        File file = new File(filePath);
        Bitmap result = getBitmapWithFilterApplied(bitmap);
        BitmapUtil.storeImage(result, file);
        result.recycle();
        if (listener != null) {
            listener.onPictureSaved(Uri.fromFile(file), filePath);
        }
    }
}
