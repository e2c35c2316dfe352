package com.vellefen.plus.preferences;

import android.content.ContextWrapper;
import android.content.SharedPreferences;

/**
 * Typed access to one SharedPreferences file, which the subclass opens into mSettings.
 */
public abstract class PreferencesAbstract {

    protected ContextWrapper cContext;

    protected SharedPreferences mSettings;

    public String getStringValue(String key, String defValue) {
        return mSettings.getString(key, defValue);
    }

    public void setStringValue(String key, String value) {
        mSettings.edit().putString(key, value).commit();
    }

    public boolean getBoolValue(String key, boolean defValue) {
        return mSettings.getBoolean(key, defValue);
    }

    public void setBoolValue(String key, boolean value) {
        mSettings.edit().putBoolean(key, value).commit();
    }

    public int getIntValue(String key, int defValue) {
        return mSettings.getInt(key, defValue);
    }

    public void setIntValue(String key, int value) {
        mSettings.edit().putInt(key, value).commit();
    }

    public long getLongValue(String key, long defValue) {
        return mSettings.getLong(key, defValue);
    }

    public void setLongValue(String key, long value) {
        mSettings.edit().putLong(key, value).commit();
    }
}
