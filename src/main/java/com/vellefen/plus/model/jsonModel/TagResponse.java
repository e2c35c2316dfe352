/*
 * Binds the tags under response to WPNoteTag objects, on top of BaseResponse.
 */
package com.vellefen.plus.model.jsonModel;

import com.google.gson.annotations.SerializedName;
import com.vellefen.plus.model.WPNoteTag;

import java.util.List;

public class TagResponse extends BaseResponse {

    @SerializedName("response")
    public List<WPNoteTag> mTags;
}
