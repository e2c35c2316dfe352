/*
 * Logs String.valueOf of any object, so null prints as "null", under one tag.
 */
package com.vellefen.lightroom.core.util;

import android.util.Log;

public class LogUtil {

    public static void d(Object msg) {
        Log.d("lightroom", String.valueOf(msg));
    }
}
