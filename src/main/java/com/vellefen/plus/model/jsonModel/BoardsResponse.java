/*
 * Page of boards with cursors read from previous_cursor and next_cursor, plus a total count.
 */
package com.vellefen.plus.model.jsonModel;

import com.google.gson.annotations.SerializedName;
import com.vellefen.plus.model.BaseType;
import com.vellefen.plus.model.WPBoard;

import java.util.List;

public class BoardsResponse extends BaseType {
    /**
     * Returns the previous cursor, not the unannotated sinceId field, which nothing here sets.
     */
    public String getSinceId() {
        return preId;
    }

    /**
     * Likewise returns the next cursor rather than the maxId field.
     */
    public String getMaxId() {
        return nextId;
    }

    private String sinceId;
    private String maxId;
    @SerializedName("previous_cursor")
    String preId;
    @SerializedName("next_cursor")
    String nextId;
    @SerializedName("total_number")
    private int totalNumber;

    @SerializedName("boards")
    List<WPBoard> boardList;

    public List<WPBoard> getBoardList() {
        return boardList;
    }

    public void setBoardList(List<WPBoard> boardList) {
        this.boardList = boardList;
    }

    public int getTotalNumber() {
        return totalNumber;
    }
}
