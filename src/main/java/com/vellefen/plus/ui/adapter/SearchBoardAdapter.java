/*
 * Maps boards to search history entries of type 3 and back, and binds each board result into a
 * user-board row. Besides the id and name, each entry's extra field carries the whole board as
 * JSON, so a board read back from history can be restored in full.
 */
package com.vellefen.plus.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellefen.core.utils.JsonUtil;
import com.vellefen.plus.R;
import com.vellefen.plus.model.SearchHistory;
import com.vellefen.plus.model.WPBoard;
import com.vellefen.plus.ui.itemView.UserBoardView;

public class SearchBoardAdapter extends SearchAdapter<WPBoard> {

    public SearchBoardAdapter(Context context) {
        super(context);
    }

    @Override
    public SearchHistory vo2History(WPBoard board) {
        SearchHistory history = new SearchHistory();
        history.setSearchId(board.getBoardId());
        history.setSearchName(board.getBoardName());
        history.setExtra(board.toJson());
        return history;
    }

    @Override
    public int getSearchType() {
        return 3;
    }

    @Override
    public WPBoard history2vo(SearchHistory history) {
        WPBoard board = new WPBoard();
        board.setBoardId(history.getSearchId());
        board.setBoardName(history.getSearchName());
        Object extra = history.getExtra();
        if (extra != null) {
            // When JSON is present it replaces the board built from the id and name, so all stored
            // fields are restored; without it, only the id and name are set.
            board = JsonUtil.getInstance().fromJson((String) extra, WPBoard.class);
        }
        return board;
    }


    @Override
    public View newView(LayoutInflater inflater, int position, ViewGroup container) {
        return inflater.inflate(R.layout.item_user_board, container, false);
    }

    @Override
    public void bindView(WPBoard item, int position, View view) {
        ((UserBoardView) view).bindToSearch(item);
    }
}
