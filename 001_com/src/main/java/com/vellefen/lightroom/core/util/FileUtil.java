package com.vellefen.lightroom.core.util;

import android.content.Context;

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

    public static boolean exist(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * The app's files folder, ending with a separator.
     */
    public static String getStorageDirectory(Context context) {
        return context.getFilesDir().getPath() + "/";
    }

    /**
     * Makes the folder when it is missing.
     */
    public static void checkAndMakeFile(String folderPath) {
        File folder = new File(folderPath);
        if (!folder.exists()) {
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
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child.getPath());
            }
        }
        file.delete();
    }

    /**
     * The paths of the entries of a folder, or an empty list.
     */
    public static List<String> getFilePathsByFile(String folderPath) {
        List<String> paths = new ArrayList<String>();
        File[] files = new File(folderPath).listFiles();
        if (files != null) {
            for (File file : files) {
                paths.add(file.getPath());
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
            byte[] data = new byte[(int) new File(path).length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(data, 0, read, "UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            StreamUtil.close(in);
        }
    }

    public static void writeObject(String path, Object object) {
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(path));
            out.writeObject(object);
        } catch (IOException e) {
            LogUtil.d(e);
        } finally {
            StreamUtil.close(out);
        }
    }

    /**
     * The object stored in the file, or null when it can't be read back.
     */
    public static Object readObject(String path) {
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(path));
            return in.readObject();
        } catch (Exception e) {
            LogUtil.d(e);
            return null;
        } finally {
            StreamUtil.close(in);
        }
    }

    public static class StreamUtil {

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
            File folder = new File(zipPath).getParentFile();
            ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath));
            try {
                ZipEntry entry;
                byte[] buffer = new byte[8192];
                while ((entry = in.getNextEntry()) != null) {
                    File target = new File(folder, entry.getName());
                    if (!target.getCanonicalPath().startsWith(folder.getCanonicalPath())) {
                        throw new IOException("zip entry outside the folder: " + entry.getName());
                    }
                    if (entry.isDirectory()) {
                        target.mkdirs();
                        continue;
                    }
                    target.getParentFile().mkdirs();
                    OutputStream out = new FileOutputStream(target);
                    try {
                        int read;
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
