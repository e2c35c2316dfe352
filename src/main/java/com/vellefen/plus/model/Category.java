/*
 * Holds one category as Gson reads it from JSON under the names on its fields; it has getters
 * only.
 */
package com.vellefen.plus.model;

import com.google.gson.annotations.SerializedName;

/**
 * A category of boards.
 */
public class Category extends BaseType {

    @SerializedName("category_id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("photo_url")
    private String photoUrl;

    /**
     * When Gson creates the object through its no-argument constructor, a missing visible key
     * leaves this true.
     */
    @SerializedName("visible")
    private boolean visible = true;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public boolean isVisible() {
        return visible;
    }
}
