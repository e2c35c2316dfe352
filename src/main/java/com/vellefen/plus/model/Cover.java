/*
 * Holds a board cover's URL, which Gson reads from the url key.
 */
package com.vellefen.plus.model;

import com.google.gson.annotations.SerializedName;

/**
 * A board's cover picture.
 */
public class Cover extends BaseType {

    @SerializedName("url")
    String url;

    public String getUrl() {
        return url;
    }
}
