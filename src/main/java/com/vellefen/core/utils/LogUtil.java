/*
 * Sends debug and error messages to the Android log under one tag; for a Throwable, e logs its
 * message along with its stack trace.
 */
package com.vellefen.core.utils;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "vellefen";

    public static void d(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(Object msg) {
        if (msg instanceof Throwable) {
            Log.e(TAG, String.valueOf(((Throwable) msg).getMessage()), (Throwable) msg);
        } else {
            Log.e(TAG, String.valueOf(msg));
        }
    }
}
