package com.vellefen.lightroom.core.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import jp.co.cyberagent.android.gpuimage.Rotation;

/**
 * Reading pictures at a bounded size, turning and storing them.
 */
public class BitmapUtil {

    /**
     * Writes the picture as a JPEG; false when there is none or it can't be written.
     */
    public static boolean storeImage(Bitmap bitmap, File file) {
        if (bitmap == null) {
            return false;
        }
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            LogUtil.d(e);
            return false;
        } finally {
            FileUtil.StreamUtil.close(out);
        }
    }

    /**
     * {width, height} of the picture file, or an empty array when it can't be read.
     */
    public static int[] getScaleSizeOfBitMap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return new int[0];
        }
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * The picture file fitted inside width x height, keeping its shape; null when it can't be read.
     */
    public static Bitmap decodeBitmap(String path, int width, int height) {
        int[] size = getScaleSizeOfBitMap(path);
        if (size.length != 2 || width <= 0 || height <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Halves while the result stays at least as large as the bound, then scales the rest.
        int sampleSize = 1;
        while (size[0] / (sampleSize * 2) >= width && size[1] / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        Bitmap fitted = fit(decoded, width, height);
        if (fitted != decoded) {
            decoded.recycle();
        }
        return fitted;
    }

    /**
     * The picture file with its longer side, or with fitShortSide its shorter side, at most
     * maxSize.
     */
    public static Bitmap decodeBitmap(String path, int maxSize, boolean fitShortSide) {
        int[] size = getScaleSizeOfBitMap(path);
        if (size.length != 2) {
            return null;
        }
        int side = fitShortSide ? Math.min(size[0], size[1]) : Math.max(size[0], size[1]);
        if (side <= maxSize) {
            return BitmapFactory.decodeFile(path);
        }
        float scale = (float) maxSize / side;
        return decodeBitmap(path, Math.max(1, Math.round(size[0] * scale)), Math.max(1, Math.round(size[1] * scale)));
    }

    /**
     * A copy with its longer side at most maxSize; the picture itself when it already fits.
     */
    public static Bitmap decodeBitmap(Bitmap bitmap, int maxSize) {
        return fit(bitmap, maxSize, maxSize);
    }

    private static Bitmap fit(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        if (scale >= 1) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /**
     * The picture turned clockwise by degree; the picture itself for 0.
     */
    public static Bitmap RotateBitmap(Bitmap bitmap, int degree) {
        if (bitmap == null || degree % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap getRotateBitmapBy(Bitmap bitmap, Rotation rotation) {
        switch (rotation) {
            case ROTATION_90:
                return RotateBitmap(bitmap, 90);
            case ROTATION_180:
                return RotateBitmap(bitmap, 180);
            case ROTATION_270:
                return RotateBitmap(bitmap, 270);
            default:
                return bitmap;
        }
    }

    /**
     * How many times wider than the screen the picture is.
     */
    public static float getFitScreenScale(Bitmap bitmap, int screenWidth) {
        return (float) bitmap.getWidth() / screenWidth;
    }

    /**
     * What the view shows, drawn into a picture of width x height.
     */
    public static Bitmap getBitmapFromView(View view, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
