/*
 * Search result that holds the tags under response, with a getter and a setter so callers can
 * replace the list after parsing.
 */
package com.vellefen.plus.model.jsonModel;

import com.google.gson.annotations.SerializedName;
import com.vellefen.plus.model.WPNoteTag;

import java.util.List;

public class TopicSearchResponse extends BaseResponse {
    @SerializedName("response")
    List<WPNoteTag> wpNoteTagList;

    public List<WPNoteTag> getWpNoteTagList() {
        return wpNoteTagList;
    }

    public void setWpNoteTagList(List<WPNoteTag> wpNoteTagList) {
        this.wpNoteTagList = wpNoteTagList;
    }
}
