/*
 * Keeps the string sent back under the response key.
 */
package com.vellefen.plus.model.jsonModel;

import com.google.gson.annotations.SerializedName;
import com.vellefen.plus.model.BaseType;

public class LikeNoteResponse extends BaseType {

    @SerializedName("response")
    public String responseId;
}
