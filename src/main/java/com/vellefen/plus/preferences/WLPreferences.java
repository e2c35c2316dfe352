/*
 * Static facade over one PreferencesGlobal. The singleton is built when the class loads, and
 * getInt, getLong, getString and their setters forward to its mGlobal, passing the caller's
 * default value.
 */
package com.vellefen.plus.preferences;

import android.content.ContextWrapper;

import com.vellefen.plus.WApplication;

public class WLPreferences {
    /**
     * Eager creation calls WApplication.getContext() during class loading, so the application
     * context must be available before this class is first used.
     */
    private static WLPreferences ourInstance = new WLPreferences();

    public static WLPreferences getInstance() {
        return ourInstance;
    }

    public PreferencesGlobal mGlobal;

    private WLPreferences() {
        initSettingsWithContext(WApplication.getContext());
    }

    private void initSettingsWithContext(ContextWrapper context) {
        mGlobal = new PreferencesGlobal(context);
    }

    public static int getInt(String key, int dValue) {
        return ourInstance.mGlobal.getIntValue(key, dValue);
    }

    public static void setInt(String key, int value) {
        ourInstance.mGlobal.setIntValue(key, value);
    }

    public static long getLong(String key, long dValue) {
        return ourInstance.mGlobal.getLongValue(key, dValue);
    }

    public static void setLong(String key, long value) {
        ourInstance.mGlobal.setLongValue(key, value);
    }

    public static String getString(String key, String dValue) {
        return ourInstance.mGlobal.getStringValue(key, dValue);
    }

    public static void setString(String key, String value) {
        ourInstance.mGlobal.setStringValue(key, value);
    }

    /**
     * Key names to pass to getString and setString.
     */
    public static class KEY {
        public static final String SAVE_USER_JSON = "save_user_json";
        public static final String SAVE_PASSWORD = "save_password";

    }
}
