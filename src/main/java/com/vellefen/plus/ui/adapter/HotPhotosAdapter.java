/*
 * Lays notes out in rows of three, giving the first row a separate hot layout when there are more
 * than three notes. Rows bind to the shared items list by offset, and each bind hands the row the
 * adapter's current item-select listener.
 */
package com.vellefen.plus.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellefen.core.baseUi.BindableAdapter;
import com.vellefen.plus.R;
import com.vellefen.plus.model.WPNote;
import com.vellefen.plus.ui.itemView.WPHotNotesView;
import com.vellefen.plus.ui.itemView.WPNotesView;

public class HotPhotosAdapter extends BindableAdapter<WPNote> {

    public WPNote.itemSelectListener mItemSelectListener;

    public HotPhotosAdapter(Context context) {
        super(context);

    }

    @Override
    public int getCount() {
        // Rounds up: seven notes give two full rows plus one, so three rows.
        return items.size() % 3 == 0 ? items.size() / 3 : items.size() / 3 + 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {

        return position == 0 && items.size() > 3 ? 0 : 1;
    }

    @Override
    public View newView(LayoutInflater inflater, int position, ViewGroup container) {
        return getItemViewType(position) == 0 ? inflater.inflate(R.layout.item_hot_notes_view, container, false) :
                inflater.inflate(R.layout.item_notes_view, container, false);

    }

    @Override
    public void bindView(WPNote item, int position, View view) {
        // The hot row receives the list from index 0, while other rows start at position * 3, so
        // row 2 starts at the seventh note.
        if (getItemViewType(position) == 0) {
            ((WPHotNotesView) view).bindItems(items,0, position);
            ((WPHotNotesView) view).mListener = mItemSelectListener;
        } else {
            ((WPNotesView) view).mListener = mItemSelectListener;
            ((WPNotesView) view).bindTo(items,position * 3, position);
        }
    }

    public void clearListener(){
        mItemSelectListener =null;
    }
}
