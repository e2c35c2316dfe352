/*
 * Splits the response entries into two lists of notes and ids in the same order, so index i of one
 * matches index i of the other.
 */
package com.vellefen.plus.model.jsonModel;

import com.google.gson.annotations.SerializedName;
import com.vellefen.plus.model.WPNote;

import java.util.ArrayList;
import java.util.List;

public class HotTimeLineResponse extends BaseResponse {

    @SerializedName("response")
    public List<HotTimeLineWithIdResponse> mHotTimeLines;

    public List<WPNote> getNotes() {
        List<WPNote> notes = new ArrayList<WPNote>();
        // Expects mHotTimeLines to be set; each call builds a new list.
        for (HotTimeLineWithIdResponse entry : mHotTimeLines) {
            notes.add(entry.note);
        }
        return notes;
    }

    public List<String> getIds() {
        List<String> ids = new ArrayList<String>();
        for (HotTimeLineWithIdResponse entry : mHotTimeLines) {
            ids.add(entry.id);
        }
        return ids;
    }
}
