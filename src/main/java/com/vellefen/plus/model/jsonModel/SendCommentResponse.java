/*
 * Holds a success flag and the id of the new comment, read from comment_id.
 */
package com.vellefen.plus.model.jsonModel;

import com.google.gson.annotations.SerializedName;
import com.vellefen.plus.model.BaseType;

public class SendCommentResponse extends BaseType {
    @SerializedName("success")
    public boolean success;
    @SerializedName("comment_id")
    public String commentId;
}
