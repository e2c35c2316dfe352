/*
 * Static helpers for files: existence checks, app and external storage paths, making and
 * recursively deleting folders, listing names, reading a whole file as UTF-8 text, Java
 * serialization of objects, and unpacking a zip beside itself. Streams are closed through
 * StreamUtil.close, which logs close errors instead of throwing them. Apart from SD_PATH, which is
 * read once when the class loads, the helpers keep no state.
 */
package com.vellefen.lightroom.core.util;

import android.content.Context;
import android.os.Environment;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtil {

    /**
     * The external storage folder, without a separator at the end.
     */
    public static final String SD_PATH = Environment.getExternalStorageDirectory().getPath();

    /**
     * A null path gives false instead of the NullPointerException that new File(null) would throw.
     */
    public static boolean exist(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * The app's files folder, ending with a separator.
     */
    public static String getStorageDirectory(Context context) {
        // The trailing separator lets callers append a bare name: the result plus "a.jpg" names a
        // file inside the folder.
        return context.getFilesDir().getPath() + "/";
    }

    /**
     * Makes the folder when it is missing.
     */
    public static void checkAndMakeFile(String folderPath) {
        File folder = new File(folderPath);
        if (!folder.exists()) {
            // mkdirs also makes any missing parent folders.
            folder.mkdirs();
        }
    }

    /**
     * Deletes the file, or the folder with all it holds.
     */
    public static void deleteFile(String path) {
        if (path == null) {
            return;
        }
        File file = new File(path);
        // listFiles is null for a plain file or a missing path, which ends the recursion. Children
        // are deleted first because a folder must be empty before delete can remove it.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child.getPath());
            }
        }
        file.delete();
    }

    /**
     * The names of the entries of a folder, or an empty list.
     */
    public static List<String> getFilePathsByFile(String folderPath) {
        List<String> paths = new ArrayList<String>();
        // list() is null when the path is not a readable folder, which leaves the list empty.
        // Entries are bare names, not full paths.
        String[] names = new File(folderPath).list();
        if (names != null) {
            for (String name : names) {
                paths.add(name);
            }
        }
        return paths;
    }

    /**
     * The file's text, or null when it can't be read.
     */
    public static String readString(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            // The buffer is sized from the file length at open time. The loop reads until the
            // buffer is full or the stream ends early.
            byte[] data = new byte[(int) new File(path).length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            // Only the bytes actually read are decoded, so a file that shrank gives its shorter
            // text and an empty file gives "".
            return new String(data, 0, read, "UTF-8");
        } catch (IOException e) {
            // A missing file arrives as FileNotFoundException, which is an IOException, so it also
            // gives null.
            return null;
        } finally {
            StreamUtil.close(in);
        }
    }

    public static void writeObject(String path, Object object) throws IOException {
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path));
        try {
            out.writeObject(object);
        } finally {
            // Closing in finally also flushes the serialized bytes to the file.
            StreamUtil.close(out);
        }
    }

    /**
     * The object stored in the file, or null when its class is no longer known.
     */
    public static Object readObject(String path) throws IOException {
        FileInputStream fileIn = new FileInputStream(path);
        ObjectInputStream in;
        try {
            in = new ObjectInputStream(fileIn);
        } catch (IOException e) {
            // The ObjectInputStream constructor reads the stream header, so an empty or
            // non-serialized file fails here. The raw stream is closed before rethrowing because
            // no wrapper owns it yet.
            StreamUtil.close(fileIn);
            throw e;
        }
        try {
            // An IOException raised while reading the object reaches the caller after the finally
            // close.
            return in.readObject();
        } catch (ClassNotFoundException e) {
            LogUtil.d(e);
            return null;
        } finally {
            StreamUtil.close(in);
        }
    }

    public static class StreamUtil {

        /**
         * Accepts null so finally blocks can pass a stream that was never opened. A close failure
         * is logged and swallowed, so it cannot replace the result or exception already under way.
         */
        public static void close(Closeable closeable) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                    LogUtil.d(e);
                }
            }
        }
    }

    public static class ZipUtil {

        /**
         * Unpacks the zip file into the folder it lies in.
         */
        public static void decompress(String zipPath) throws IOException {
            // Entries are placed relative to the zip's own folder.
            File folder = new File(zipPath).getParentFile();
            ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath));
            try {
                ZipEntry entry;
                // One buffer is reused for every entry.
                byte[] buffer = new byte[8192];
                while ((entry = in.getNextEntry()) != null) {
                    File target = new File(folder, entry.getName());
                    String folderPath = folder.getCanonicalPath();
                    String targetPath = target.getCanonicalPath();
                    // Canonical paths resolve ".." and links, so an entry such as "../x" lands
                    // outside the folder and stops the whole unpacking with IOException. Entries
                    // already written stay on disk.
                    if (!targetPath.equals(folderPath) && !targetPath.startsWith(folderPath + File.separator)) {
                        throw new IOException("zip entry outside the folder: " + entry.getName());
                    }
                    if (entry.isDirectory()) {
                        target.mkdirs();
                        continue;
                    }
                    // Parent folders are made first because a file entry may come before its
                    // folder entry or without one. An existing file at the target is overwritten.
                    target.getParentFile().mkdirs();
                    OutputStream out = new FileOutputStream(target);
                    try {
                        int read;
                        // read returns -1 at the end of the current entry, not of the whole zip,
                        // so each loop copies exactly one entry.
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                    } finally {
                        StreamUtil.close(out);
                    }
                }
            } finally {
                StreamUtil.close(in);
            }
        }
    }
}
