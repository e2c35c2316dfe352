package com.vellefen.plus.util;

import android.util.Log;

/**
 * Logging of the older classes: each line is tagged with the caller's class and method.
 */
public class LogUtil {

    private static String tag(Object caller) {
        if (caller == null || caller instanceof String) {
            return "VellefenPlus";
        }
        return caller.getClass().getSimpleName();
    }

    public static void debugLog(Object caller, String method, String msg) {
        Log.d(tag(caller), method + " " + msg);
    }

    public static void warnLog(Object caller, String method, String msg) {
        Log.w(tag(caller), method + " " + msg);
    }

    public static void errorLog(Object caller, String method, String msg) {
        Log.e(tag(caller), method + " " + msg);
    }
}
