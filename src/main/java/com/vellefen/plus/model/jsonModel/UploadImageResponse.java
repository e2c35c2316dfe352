/*
 * Result of an image upload: the note id and photo URL read from note_id and photo_url, with plain
 * getters.
 */
package com.vellefen.plus.model.jsonModel;

import com.google.gson.annotations.SerializedName;
import com.vellefen.plus.model.BaseType;

public class UploadImageResponse extends BaseType {

    @SerializedName("note_id")
    public String noteId;
    @SerializedName("photo_url")
    public String photoUrl;

    public String getNoteId() {
        return noteId;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }
}
