/*
 * Robolectric test that follows a picture from the album list through one album's grid to the
 * editor's URL. setUp registers MediaStoreProvider under MediaStore.AUTHORITY, so the screens'
 * media queries are answered from the three rows of IMAGES. A query whose projection holds the
 * COUNT column gets one row per bucket, and any other query gets one bucket's pictures by its id.
 * The test also checks that closing the detail finishes it and that the album screen finishes when
 * it receives the detail's OK result.
 */
package com.vellefen.plus.ui.activity.album;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.vellefen.plus.R;
import com.vellefen.plus.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The album: the device's albums from the media store, one album's pictures, and a picture on to
 * the editor.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

    /**
     * The device's media store: rows of id, path, bucket and bucket name. It answers the album
     * query (one row per bucket with its count) and the query of one bucket's pictures.
     */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Each row is id, file path, bucket id and bucket name; bucket 10 holds two pictures and
         * bucket 20 holds one.
         */
        static final Object[][] IMAGES = {
                {1, "/sdcard/DCIM/Camera/a.jpg", 10, "Camera"},
                {2, "/sdcard/DCIM/Camera/b.jpg", 10, "Camera"},
                {3, "/sdcard/Pictures/Screens/c.png", 20, "Screens"},
        };

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The grouped album query is recognised only by this exact projection entry, and the
            // projection must not be null.
            boolean grouped = Arrays.asList(projection).contains("COUNT(1) AS count");
            String[] columns = grouped
                    ? new String[]{"_id", "_data", "bucket_id", "bucket_display_name", "count"}
                    : new String[]{"_id", "_data", "datetaken"};
            MatrixCursor cursor = new MatrixCursor(columns);
            List<Object> seen = new ArrayList<Object>();
            for (Object[] image : IMAGES) {
                if (grouped) {
                    // Only the first row of each bucket yields a group row, so later rows of a
                    // bucket already seen are skipped.
                    if (seen.contains(image[2])) {
                        continue;
                    }
                    seen.add(image[2]);
                    int count = 0;
                    // Counts every image in the same bucket. For bucket 10 this gives 2, so the
                    // row is {1, a.jpg path, 10, Camera, 2}; bucket 20 gives {3, c.png path, 20,
                    // Screens, 1}.
                    for (Object[] other : IMAGES) {
                        count += other[2].equals(image[2]) ? 1 : 0;
                    }
                    cursor.addRow(new Object[]{image[0], image[1], image[2], image[3], count});
                } else if (String.valueOf(image[2]).equals(selectionArgs[0])) {
                    cursor.addRow(new Object[]{image[0], image[1], 0L});
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        TestSupport.reset();
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY,
                Robolectric.setupContentProvider(MediaStoreProvider.class));
    }

    @Test
    public void anAlbumsPictureGoesOnToTheEditor() {
        ActivityAlbum albums = Robolectric.buildActivity(ActivityAlbum.class).setup().get();
        ListView list = (ListView) albums.findViewById(R.id.list_view);
        // Two buckets give two album rows.
        assertEquals(2, list.getAdapter().getCount());
        android.view.View row = list.getAdapter().getView(1, null, list);
        assertEquals("Screens", ((TextView) row.findViewById(R.id.albums_adapter_name)).getText().toString());
        // Row 1 is Screens, which holds one picture.
        assertEquals("1", ((TextView) row.findViewById(R.id.albums_adapter_number)).getText().toString());

        // Clicking position 0 picks the Camera album, which opens the detail for a result carrying
        // bucket id 10.
        list.performItemClick(null, 0, 0);
        Intent opened = shadowOf(albums).getNextStartedActivityForResult().intent;
        assertEquals(10, opened.getIntExtra(ActivityAlbumDetail.KEY_ALBUM_ID, 0));
        ActivityController<ActivityAlbumDetail> controller = Robolectric.buildActivity(ActivityAlbumDetail.class, opened).setup();
        ActivityAlbumDetail detail = controller.get();
        assertEquals("Camera", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        GridView grid = (GridView) detail.findViewById(R.id.grid_view);
        assertEquals(2, grid.getAdapter().getCount());

        // Position 1 of Camera's grid is b.jpg, the second row of bucket 10, and the editor URL
        // carries its path.
        grid.performItemClick(null, 1, 1);
        Intent editor = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals("weicoplus://filter?file_path=/sdcard/DCIM/Camera/b.jpg", editor.getDataString());

        detail.findViewById(R.id.album_detail_close).performClick();
        assertTrue(detail.isFinishing());
        // The album screen finishes once the detail's OK result is handed back to it.
        shadowOf(albums).receiveResult(opened, Activity.RESULT_OK, null);
        assertTrue(albums.isFinishing());
    }
}
