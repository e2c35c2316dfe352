/*
 * Lists hot boards: each row is inflated from item_hot_board and cast to HotBoardView, which
 * displays the WPBoard passed to its bindView, so that layout's root view must be a HotBoardView.
 */
package com.vellefen.plus.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellefen.core.baseUi.BindableAdapter;
import com.vellefen.plus.R;
import com.vellefen.plus.model.WPBoard;
import com.vellefen.plus.ui.itemView.HotBoardView;

import java.util.List;

public class HotBoardAdapter extends BindableAdapter<WPBoard> {


    /**
     * Starts without data, unlike the second constructor, which takes a list.
     */
    public HotBoardAdapter(Context context) {
        super(context);
    }

    public HotBoardAdapter(Context context, List<WPBoard> datas) {
        super(context, datas);
    }

    @Override
    public View newView(LayoutInflater inflater, int position, ViewGroup container) {
        return inflater.inflate(R.layout.item_hot_board, container, false);
    }

    @Override
    public void bindView(WPBoard item, int position, View view) {
        ((HotBoardView) view).bindView(item);
    }
}
