/*
 * Page of comments with paging cursors.
 */
package com.vellefen.plus.model.jsonModel;

import com.google.gson.annotations.SerializedName;
import com.vellefen.plus.model.BaseType;
import com.vellefen.plus.model.WPComment;

import java.util.List;

public class CommentResponse extends BaseType {

    /**
     * It has no annotation, so Gson matches the JSON key comments by the field name.
     */
    List<WPComment> comments;

    /**
     * sinceId holds the previous cursor and maxId the next one.
     */
    @SerializedName("previous_cursor")
    String sinceId;
    @SerializedName("next_cursor")
    String maxId;

    public List<WPComment> getComments() {
        return comments;
    }

    public String getSinceId() {
        return sinceId;
    }

    public String getMaxId() {
        return maxId;
    }
}
