package com.vellefen.core.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The common file helpers, plus those of the app's screens.
 */
public class FileUtil extends com.vellefen.lightroom.core.util.FileUtil {

    /**
     * Makes the folder when it is missing.
     */
    public static void checkFile(String folderPath) {
        checkAndMakeFile(folderPath);
    }

    /**
     * Deletes the file, or the folder with all it holds.
     */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    public static void copyFile(File from, File to) throws IOException {
        File parent = to.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = new FileInputStream(from);
        OutputStream out;
        try {
            out = new FileOutputStream(to);
        } catch (IOException e) {
            StreamUtil.close(in);
            throw e;
        }
        try {
            StreamUtil.copy(in, out);
        } finally {
            StreamUtil.close(in);
            StreamUtil.close(out);
        }
    }

    public static File getCacheDirectory(Context context) {
        return context.getCacheDir();
    }

    /**
     * A new picture's name from the time it is taken.
     */
    public static String getPhotoFileName() {
        return new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()) + ".jpg";
    }

    public static void writeString(File file, String content) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(content.getBytes("UTF-8"));
        } finally {
            StreamUtil.close(out);
        }
    }

    /**
     * The file's text, or null when there is no such file or it can't be read.
     */
    public static String readString(File file) {
        if (!file.exists()) {
            return null;
        }
        try {
            return readString(new FileInputStream(file), "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The stream's text, or null when it can't be read; the stream is closed.
     */
    public static String readString(InputStream in, String charset) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            StreamUtil.copy(in, out);
            return out.toString(charset);
        } catch (IOException e) {
            LogUtil.e(e);
            return null;
        } finally {
            StreamUtil.close(in);
        }
    }

    public static class StreamUtil extends com.vellefen.lightroom.core.util.FileUtil.StreamUtil {

        public static void copy(InputStream in, OutputStream out) throws IOException {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }
}
