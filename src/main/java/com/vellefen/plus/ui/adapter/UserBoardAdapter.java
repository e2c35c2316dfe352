/*
 * Lists boards as UserBoardView rows. Items arrive through setItems, which here just passes the
 * list to the base class.
 */
package com.vellefen.plus.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellefen.core.baseUi.BindableAdapter;
import com.vellefen.plus.R;
import com.vellefen.plus.model.WPBoard;
import com.vellefen.plus.ui.itemView.UserBoardView;

import java.util.List;

public class UserBoardAdapter extends BindableAdapter<WPBoard> {

    public UserBoardAdapter(Context context) {
        super(context);
    }

    @Override
    public View newView(LayoutInflater inflater, int position, ViewGroup container) {
        return inflater.inflate(R.layout.item_user_board, container, false);
    }

    /**
     * The row view does all field binding; the adapter only casts the row and hands over the
     * board.
     */
    @Override
    public void bindView(WPBoard item, int position, View view) {
        ((UserBoardView) view).bindTo(item);
    }

    @Override
    public void setItems(List<WPBoard> items) {
        super.setItems(items);
    }
}
