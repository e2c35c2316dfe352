/*
 * Binds the notes under response; getNotes returns that same list, which may be null.
 */
package com.vellefen.plus.model.jsonModel;

import com.google.gson.annotations.SerializedName;
import com.vellefen.plus.model.WPNote;

import java.util.List;

public class UserTagTimeLineResponse extends BaseResponse {


    @SerializedName("response")
    public List<WPNote> mNotes;

    public List<WPNote> getNotes() {
        return mNotes;
    }
}
