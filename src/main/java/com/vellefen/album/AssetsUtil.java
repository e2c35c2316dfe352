package com.vellefen.album;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Queries of the device's pictures in the media store, newest first.
 */
public class AssetsUtil {

    private static final String[] PROJECTION = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.SIZE
    };

    public static Cursor queryImages(Context context) {
        return queryImages(context, null, null);
    }

    public static Cursor queryImages(Context context, String selection, String[] selectionArgs) {
        return context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                selection, selectionArgs, MediaStore.Images.Media.DATE_ADDED + " desc");
    }

    /**
     * The row of one picture, as a picker hands it back.
     */
    public static Cursor getImageByUri(Uri uri, Context context) {
        return context.getContentResolver().query(uri, PROJECTION, null, null, null);
    }
}
