package com.vellefen.plus.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.vellefen.plus.ui.VellefenPlusApplication;

/**
 * Paths and statistics labels of the older classes.
 */
public class CONSTANT {

    public static final String PICTURE_PATH = Environment.getExternalStorageDirectory().getPath() + "/VellefenPlus/picture/";

    /**
     * Where downloaded videos are kept; clearing the cache empties it.
     */
    public static final String VIDEO_PATH = Environment.getExternalStorageDirectory().getPath() + "/VellefenPlus/video/";

    private static final long NEW_USER_PERIOD = 7L * 24 * 60 * 60 * 1000;

    private static boolean isNewUser;

    /**
     * Compares now with the time of the first start (kept from the first call): in the first week
     * the user counts as new.
     */
    public static void compareTime() {
        SharedPreferences preferences = VellefenPlusApplication.context.getSharedPreferences("first_install_key", Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        long first = preferences.getLong("first_start_time", 0);
        if (first == 0) {
            first = now;
            preferences.edit().putLong("first_start_time", first).commit();
        }
        isNewUser = now - first < NEW_USER_PERIOD;
    }

    /**
     * The statistics event label, marked "NEW_" while the user is new.
     */
    public static String addNewLabl(String label) {
        return isNewUser ? "NEW_" + label : label;
    }
}
