package com.vellefen.plus.model.jsonModel;

import com.google.gson.annotations.SerializedName;
import com.vellefen.plus.model.WPNote;

import java.util.ArrayList;
import java.util.List;

public class HotTimeLineResponse extends BaseResponse {

    @SerializedName("response")
    public List<HotTimeLineWithIdResponse> mHotTimeLines;

    /**
     * Expects mHotTimeLines non-null. The order matches getIds(), so index i in both refers to the
     * same entry. A missing note is added as null.
     */
    public List<WPNote> getNotes() {
        List<WPNote> mNotes = new ArrayList<WPNote>();
        for (HotTimeLineWithIdResponse mResponse : mHotTimeLines) {
            mNotes.add(mResponse.note);
        }
        return mNotes;
    }

    public List<String> getIds() {
        List<String> mIds = new ArrayList<String>();
        for (HotTimeLineWithIdResponse mResponse : mHotTimeLines) {
            mIds.add(mResponse.id);
        }
        return mIds;
    }
}
