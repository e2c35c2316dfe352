/*
 * Global settings store backed by one SharedPreferences file opened in multi-process mode. The
 * typed get and set methods come from PreferencesAbstract, and this class supplies the file, the
 * key names and the theme defaults.
 */
package com.vellefen.plus.preferences;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

@SuppressWarnings("unused")
public class PreferencesGlobal extends PreferencesAbstract {


    public final static String DEFAULT_THEME_PACKAGE = "com.vellefen.plus";
    public final static String DEFAULT_THEME = "hello";
    public final static String DEFAULT_THEME_NAME = "Hello";

    /*Setting key*/
    public final static String KEY_THEME = "G_keyTheme";
    public final static String KEY_THEME_PACKAGE = "G_keyTheme_package";
    public final static String KEY_THEME_ID = "G_keyTheme_id";
    public final static String KEY_KEYBOARD_HEIGHT = "G_keyboard_height";
    public final static String KEY_DEVICE_TOKEN = "G_KEY_DEVICE_TOKEN";
    public final static String KEY_BOARD_UPDATE_TIME = "G_KEY_BOARD_UPDATE_TIME";
    public final static String KEY_WHITE_VER = "G_white_version";

    public static final String LAST_CLEAN_PERIOD = "LAST_CLEAN_PERIOD";

    public static final String REMIND_SCORED = "REMIND_SCORED";
    public final static String REMIND_SCORE_PERIOD = "REMIND_SCORE_PERIOD";

    public final static String WI_FILE_GLOBAL_SETTING = "com.vellefen.plus.global_setting";

    /**
     * cContext must be assigned first because getDefaultSettings reads it.
     */
    public PreferencesGlobal(ContextWrapper context) {
        cContext = context;
        mSettings = getDefaultSettings();
    }

    private SharedPreferences getDefaultSettings() {
        // Every instance opens the same file name, so all PreferencesGlobal objects share one
        // store.
        SharedPreferences settings = cContext.getSharedPreferences(
                WI_FILE_GLOBAL_SETTING, Context.MODE_MULTI_PROCESS);
        return settings;
    }

    public void clearKeyStringValue(String... keys) {
        // Each key is overwritten with an empty string rather than removed; called with no keys,
        // it does nothing.
        for (String key : keys) {
            setStringValue(key, "");
        }
    }

}
