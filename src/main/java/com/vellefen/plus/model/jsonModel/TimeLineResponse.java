/*
 * Timeline reply whose notes may come under either response or notes, along with a list of boards.
 */
package com.vellefen.plus.model.jsonModel;

import com.google.gson.annotations.SerializedName;
import com.vellefen.plus.model.WPBoard;
import com.vellefen.plus.model.WPNote;

import java.util.List;

public class TimeLineResponse extends BaseResponse{

    @SerializedName("response")
    private List<WPNote> mNotes;
    @SerializedName("boards")
    private List<WPBoard> mBoards;

    @SerializedName("notes")
    private List<WPNote> mNotesV3;

    public List<WPBoard> getBoards() {
        return mBoards;
    }

    public void setBoards(List<WPBoard> mBoards) {
        this.mBoards = mBoards;
    }

    public List<WPNote> getNotes() {
        // Prefers the response list and falls back to notes only when response is missing; with
        // both missing it returns null.
        return (mNotes != null ? mNotes : mNotesV3);

    }
}
