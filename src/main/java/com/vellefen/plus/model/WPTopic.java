/*
 * Holds one topic as Gson reads it: its id, its tag text and the address of its cover picture. It
 * is read-only, since it has no setters.
 */
package com.vellefen.plus.model;

import com.google.gson.annotations.SerializedName;

/**
 * A topic: a tag with a cover picture.
 */
public class WPTopic extends BaseType {

    @SerializedName("tag_id")
    private String tagId;

    @SerializedName("tag")
    private String tag;

    @SerializedName("cover_url")
    private String coverUrl;

    public String getTagId() {
        return tagId;
    }

    public String getTag() {
        return tag;
    }

    public String getCoverUrl() {
        return coverUrl;
    }
}
