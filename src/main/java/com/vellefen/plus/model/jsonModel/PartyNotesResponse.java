/*
 * Keeps the response array as raw JSON and turns it into notes when asked.
 */
package com.vellefen.plus.model.jsonModel;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.vellefen.core.utils.JsonUtil;
import com.vellefen.plus.model.WPNote;

import java.util.ArrayList;
import java.util.List;

public class PartyNotesResponse extends BaseResponse {

    @SerializedName("response")
    public JsonArray mObjs;

    public List<WPNote> mNotes = new ArrayList<>();

    public List<WPNote> getNotes() {
        // Each item's note object is deserialized through JsonUtil and given the item's id as its
        // max id.
        for (int i = 0; i < mObjs.size(); i++) {
            JsonObject item = (JsonObject) mObjs.get(i);
            JsonObject noteJson = item.getAsJsonObject("note");
            WPNote note = JsonUtil.getInstance().fromJson(noteJson, WPNote.class);
            // toString gives the JSON text, so a string id keeps its quotes, e.g. "12" rather than
            // 12.
            note.setMaxId(item.get("id").toString());
            // Notes are appended to the shared mNotes list, which this method never clears.
            mNotes.add(note);
        }
        return mNotes;
    }
}
