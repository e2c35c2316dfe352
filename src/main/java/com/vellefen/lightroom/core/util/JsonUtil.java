/*
 * Keeps one Gson instance, made with the class, that all callers share through getInstance to turn
 * objects into JSON text.
 */
package com.vellefen.lightroom.core.util;

import com.google.gson.Gson;

public class JsonUtil {

    private static final JsonUtil ourInstance = new JsonUtil();

    private final Gson mGson = new Gson();

    public static JsonUtil getInstance() {
        return ourInstance;
    }

    public String toJson(Object object) {
        return mGson.toJson(object);
    }
}
