package com.vellefen.plus.network;

import android.content.Context;

import com.android.volley.toolbox.Volley;
import com.android.wpvolley.RequestQueue;

/**
 * Holds the one request queue of the app, made when the application starts.
 */
public class RequestManager {

    private static RequestQueue mRequestQueue;

    public static void init(Context context) {
        mRequestQueue = new RequestQueue(Volley.newRequestQueue(context));
    }

    public static RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            throw new IllegalStateException("RequestManager.init was not called");
        }
        return mRequestQueue;
    }
}
