package com.vellefen.core.data;

import com.vellefen.core.utils.FileUtil;
import com.vellefen.core.utils.JsonUtil;
import com.vellefen.core.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;

/**
 * Keeps objects as JSON files, one per key, in a folder of each id (getIdString) under
 * getCacheFolder.
 */
public abstract class DataCache {

    public abstract String getIdString();

    public abstract String getCacheFolder();

    private File fileOfKey(String key) {
        File folder = new File(getCacheFolder(), getIdString());
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return new File(folder, key);
    }

    /**
     * A null key (a list that is not cached) stores nothing.
     */
    public synchronized void saveObjectToCacheByKey(Object object, String key) {
        if (key == null) {
            return;
        }
        try {
            FileUtil.writeString(fileOfKey(key), JsonUtil.getInstance().toJson(object));
        } catch (IOException e) {
            LogUtil.e(e);
        }
    }

    /**
     * The object stored under the key, or null when there is none or it no longer reads as the
     * type.
     */
    public synchronized Object getDataByKey(String key, Type type) {
        String json = FileUtil.readString(fileOfKey(key));
        if (json == null) {
            return null;
        }
        try {
            return JsonUtil.getInstance().<Object>fromJson(json, type);
        } catch (RuntimeException e) {
            LogUtil.e(e);
            return null;
        }
    }

    public synchronized <T> T getDataByKey(String key, Class<T> clazz) {
        return clazz.cast(getDataByKey(key, (Type) clazz));
    }

    public synchronized void clearCacheByKey(String key) {
        fileOfKey(key).delete();
    }

    /**
     * Drops everything cached, for every id.
     */
    public synchronized void clearDataCache() {
        File[] ids = new File(getCacheFolder()).listFiles();
        if (ids != null) {
            for (File id : ids) {
                FileUtil.deleteFile(id);
            }
        }
    }
}
