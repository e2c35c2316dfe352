/*
 * Holds one page of notes parsed from JSON, along with its previous and next cursors, and builds
 * the list of each note's id on demand.
 */
package com.vellefen.plus.model.jsonModel;

import com.google.gson.annotations.SerializedName;
import com.vellefen.plus.model.WPNote;

import java.util.ArrayList;
import java.util.List;

public class TagTimeLineResponse extends BaseResponse {

    @SerializedName("previous_cursor")
    public String sinceId;
    @SerializedName("next_cursor")
    public String maxId;
    @SerializedName("notes")
    public List<WPNote> mNotes;

    /**
     * Marked transient, so Gson neither reads nor writes it.
     */
    private transient Object lock = new Object();

    public List<WPNote> getNotes() {
        // Returns the parsed list itself, which stays null when the JSON has no "notes" key.
        return mNotes;
    }

    /**
     * Expects mNotes non-null. The ids come back in note order.
     */
    public List<String> getIds() {
        List<String> ids = new ArrayList<String>();
        for (WPNote wpNote : mNotes) {
            ids.add(wpNote.getNoteId());
        }
        return ids;
    }
}
