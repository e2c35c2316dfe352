/*
 * Reads image records from the Android MediaStore and turns them into ImageEntity objects. Lookups
 * filter by a substring of the file path, by bucket ID or by content Uri. getSDCardImagePath then
 * groups a flat ImageEntity list into ImageEntities folders keyed by parent directory, using
 * getImageDirectory and getImageTitle. queryGallery returns one ImageEntities per MediaStore
 * bucket with its image count and bucket ID, and queryImg takes such a bucket ID to list that
 * bucket's images. The instance methods use the Activity given to the constructor; the static ones
 * take it as an argument.
 */
package com.vellefen.album;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.vellefen.album.model.ImageEntities;
import com.vellefen.album.model.ImageEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AssetsManager {
    private Activity context;

    public AssetsManager(Activity context) {
        this.context = context;
    }

    /**
     * 获取GIF图
     */
    public List<ImageEntity> getImageGif() {
        // The match is a substring of the whole path, so a folder name containing "gif" also
        // matches, not only the file extension.
        return getImagePathByFilterString("gif");
    }

    /**
     * 得到手机上的相机目录
     */
    public List<ImageEntity> getImagePathInAlbum() {
        File albumDir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        List<ImageEntity> list;
        // Falls back to paths containing "Camera" only when no path contains "DCIM"; if both find
        // nothing, the empty list is returned.
        list = getImagePathByFilterString("DCIM");
        if (list.size() > 0)
            return list;
        list = getImagePathByFilterString("Camera");
        return list;
    }

    /**
     * 根据关键字在手机上查找相应的图片
     */
    public List<ImageEntity> getImagePathByFilterString(String filterString) {
        // The filter is wrapped in % on both sides for SQL LIKE, and a % or _ inside filterString
        // also acts as a wildcard. Example: "DCIM" becomes "%DCIM%" and matches
        // "/sdcard/DCIM/Camera/a.jpg".
        String selection = MediaStore.Images.Media.DATA + " like ?";
        String[] selectionArgs = new String[]{"%" + filterString + "%"};
        List<ImageEntity> lisEntities = new ArrayList<ImageEntity>();
        Cursor c = AssetsUtil.queryImages(context, selection, selectionArgs);
        if (c != null) {
            int count = c.getCount();
            int image_column_index = c.getColumnIndex(MediaStore.Images.Media._ID);
            int image_path_index = c.getColumnIndex(MediaStore.Images.Media.DATA);
            int image_size_index = c.getColumnIndex(MediaStore.Images.Media.SIZE);
            // Rows are read by absolute position 0 to count-1, and only the ID and path are copied
            // into each entity; a null cursor gives an empty list.
            for (int i = 0; i < count; i++) {
                ImageEntity imageEntity = new ImageEntity();
                c.moveToPosition(i);
                int id = c.getInt(image_column_index);
                String p = c.getString(image_path_index);
                String size = c.getString(image_size_index);
                imageEntity.setId(id);
                imageEntity.setPath(p);
                lisEntities.add(imageEntity);
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                c.close();
            }
        }
        return lisEntities;
    }

    /**
     * 得到sdcard上面所有的图片
     */
    public List<ImageEntity> getImagePathInSDCard() {
        List<ImageEntity> listEntities = new ArrayList<ImageEntity>();
        // Same row walk as getImagePathByFilterString but with no selection, so every image
        // AssetsUtil.queryImages returns is included.
        Cursor cursor = AssetsUtil.queryImages(context);
        if (cursor != null) {
            int count = cursor.getCount();
            int image_column_index = cursor
                    .getColumnIndex(MediaStore.Images.Media._ID);
            int image_path_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            for (int i = 0; i < count; i++) {
                ImageEntity imageEntity = new ImageEntity();
                cursor.moveToPosition(i);
                int id = cursor.getInt(image_column_index);
                String p = cursor.getString(image_path_index);
                imageEntity.setId(id);
                imageEntity.setPath(p);
                listEntities.add(imageEntity);
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                cursor.close();
            }
        }
        return listEntities;
    }

    /**
     * Groups images into one ImageEntities per parent directory, in the order each directory is
     * first seen, titled with the directory's last path segment. Example:
     * "/sdcard/DCIM/Camera/a.jpg" and "/sdcard/DCIM/Camera/b.jpg" both give directory
     * "/sdcard/DCIM/Camera", so they form one group titled "Camera".
     */
    public List<ImageEntities> getSDCardImagePath(
            List<ImageEntity> lisEntities) {
        List<ImageEntities> list = new ArrayList<ImageEntities>();
        for (ImageEntity ie : lisEntities) {
            // Entries with a null or empty path are skipped before any substring call.
            if (TextUtils.isEmpty(ie.getPath()) || ie.getPath().length() <= 0)
                continue;
            String fieDirectory = getImageDirectory(ie.getPath());
            // Any directory whose full path contains a dot is dropped, which covers hidden folders
            // such as "/sdcard/.thumbs" but also every folder below an ancestor with a dot in its
            // name.
            if (fieDirectory.contains(".")) continue;
            // The first image always starts a group; after that, the image joins the group with
            // the same directory, and at most one group can match because a new group is made only
            // when none matched.
            if (list.size() == 0) {
                ImageEntities imageEntities = new ImageEntities();
                imageEntities.getListImageEntity().add(ie);
                imageEntities.setImagePathDirectory(fieDirectory);
                imageEntities.setTitle(getImageTitle(fieDirectory));
                list.add(imageEntities);
            } else {
                boolean isNewDirectory = true;
                for (ImageEntities ies : list) {
                    if (ies.getImagePathDirectory().equals(fieDirectory)) {
                        ies.getListImageEntity().add(ie);
                        isNewDirectory = false;
                    }
                }
                if (isNewDirectory) {
                    ImageEntities imageEntities = new ImageEntities();
                    imageEntities.getListImageEntity().add(ie);
                    imageEntities.setImagePathDirectory(fieDirectory);
                    imageEntities.setTitle(getImageTitle(fieDirectory));
                    list.add(imageEntities);
                }
            }
        }
        return list;
    }

    /**
     * Returns null when the Uri gives no cursor or no rows; otherwise only the first row is read,
     * and getColumnIndexOrThrow throws IllegalArgumentException if DATA or _ID is missing.
     */
    public ImageEntity getImageEntityByUri(Uri uri) {
        Cursor cursor = AssetsUtil.getImageByUri(uri, context);
        if (null != cursor && cursor.moveToFirst()) {
            final int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            final int column_index_id = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            String path = cursor.getString(column_index);
            int id = cursor.getInt(column_index_id);
            ImageEntity imageEntity = new ImageEntity();
            imageEntity.id = id;
            imageEntity.path = path;
            return imageEntity;
        }
        return null;
    }

    public String getImageDirectory(String fileName) {
        // A path without "/" makes lastIndexOf return -1, and substring then throws
        // StringIndexOutOfBoundsException.
        return fileName.substring(0, fileName.lastIndexOf("/"));
    }

    public String getImageTitle(String fileName) {
        // Text after the last "/"; with no "/" the start index becomes 0 and the whole string is
        // returned.
        String path = fileName.substring(fileName.lastIndexOf("/") + 1,
                fileName.length());
        return path;
    }

    /**
     * Lists the images of one MediaStore bucket with ID, path and date taken, ordered by
     * DATE_MODIFIED ascending since no direction is given.
     */
    public static List<ImageEntity> queryImg(Activity context, int gallery_id) {
        List<ImageEntity> imgList = new ArrayList<ImageEntity>();
        ContentResolver cr = context.getContentResolver();
        String[] columns = new String[]{
                MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.ImageColumns.DATE_TAKEN
        };
        String selection = MediaStore.Images.Media.BUCKET_ID + "=?";
        String[] selections = new String[]{gallery_id + ""};
        String sortOrder = MediaStore.Images.Media.DATE_MODIFIED;
        Cursor cur = cr.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                selection, selections, sortOrder);
        // moveToFirst returns false when there are no rows, so the do-while body never runs on an
        // empty cursor.
        if (cur != null && cur.moveToFirst()) {
            int id_column = cur.getColumnIndex(MediaStore.Images.ImageColumns._ID);
            int image_id_column = cur.getColumnIndex(MediaStore.Images.Media.DATA);
            int image_id_date_take = cur.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN);
            do {
                int id = cur.getInt(id_column);
                String image_path = cur.getString(image_id_column);
                long dateTake = cur.getLong(image_id_date_take);

                ImageEntity image = new ImageEntity();
                image.setId(id);
                image.setDateTake(dateTake);
                image.setPath(image_path);

                imgList.add(image);
            } while (cur.moveToNext());
        }
        if (cur != null) {
            cur.close();
        }
        return imgList;
    }

    public static List<ImageEntities> queryGallery(Activity context) {
        List<ImageEntities> galleryList = new ArrayList<ImageEntities>();
        // 得到一个ContentResolver对象
        ContentResolver cr = context.getContentResolver();
        // 得到一个图片Cursor对象
        String[] columns = new String[]{
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.ImageColumns.BUCKET_ID,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                "COUNT(1) AS count"
        };
        // The selection closes the parenthesis the generated SQL puts around it and opens a GROUP
        // BY, giving WHERE (0==0) GROUP BY (bucket_id). The query thus yields one row per bucket,
        // and COUNT(1) gives that bucket's image count.
        String selection = "0==0) GROUP BY (" + MediaStore.Images.ImageColumns.BUCKET_ID;
        String sortOrder = "date_added desc";
        Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, selection, null, sortOrder);

        if (cur != null && cur.moveToFirst()) {
            int id_column = cur.getColumnIndex(MediaStore.Images.Media._ID);
            int image_id_column = cur.getColumnIndex(MediaStore.Images.Media.DATA);
            int bucket_id_column = cur.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID);
            int bucket_name_column = cur.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
            int count_column = cur.getColumnIndex("count");
            do {
                // Within each group, SQLite takes _ID and DATA from one of the bucket's rows, so
                // the stored ID and path belong to a single representative image, not to the
                // folder.
                int id = cur.getInt(id_column);
                String image_path = cur.getString(image_id_column);
                int bucket_id = cur.getInt(bucket_id_column);
                String bucket_name = cur.getString(bucket_name_column);
                int count = cur.getInt(count_column);
                Log.d("path", image_path);
                ImageEntities gallery = new ImageEntities();
                gallery.setId(id);
                // The representative image's file path, not a directory, is stored here.
                gallery.setImagePathDirectory(image_path);
                gallery.setBucketId(bucket_id);
                gallery.setTitle(bucket_name);
                gallery.setCount(count);
                galleryList.add(gallery);
            } while (cur.moveToNext());
        }
        if (cur != null) {
            cur.close();
        }
        return galleryList;
    }

    /**
     * Returns the path of the MINI_KIND thumbnail for the image with origId, or an empty string
     * when none is found; the cursor is closed either way.
     */
    private static String getThumbnailsCursor(ContentResolver resolver, int origId) {
        String thumbnail = "";
        String[] projection = new String[]{MediaStore.Images.Media.DATA};
        Cursor cursor = MediaStore.Images.Thumbnails.queryMiniThumbnail(resolver, origId, MediaStore.Images.Thumbnails.MINI_KIND, projection);
        if (cursor != null && cursor.moveToNext()) {
            thumbnail = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        }
        if (cursor != null) {
            cursor.close();
        }
        return thumbnail;
    }
}
