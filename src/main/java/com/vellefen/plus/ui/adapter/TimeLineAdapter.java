package com.vellefen.plus.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;
import com.vellefen.core.baseUi.BindableAdapter;
import com.vellefen.plus.R;
import com.vellefen.plus.model.WPNote;
import com.vellefen.plus.ui.itemView.WPNoteView;

/**
 * The home timeline's list: one note per row, each a WPNoteView. A tap on a note's picture goes to
 * mItemSelectListener with the note's position.
 */
public class TimeLineAdapter extends BindableAdapter<WPNote> {

    public WPNote.itemSelectListener mItemSelectListener;

    /**
     * The rows load their pictures themselves; picasso is the caller's loader and is not needed.
     */
    public TimeLineAdapter(Context context, Picasso picasso) {
        super(context);
    }

    @Override
    public View newView(LayoutInflater inflater, int position, ViewGroup container) {
        return inflater.inflate(R.layout.item_note_large, container, false);
    }

    @Override
    public void bindView(WPNote item, int position, View view) {
        // Showing a note tells the provider's watcher on it, which loads the next page.
        item.firePropertyChange();
        ((WPNoteView) view).mListener = mItemSelectListener;
        ((WPNoteView) view).bindTo(item, position);
    }
}
