/*
 * Lists label/value pairs: newView inflates an item_image_info row, and bindView writes the pair's
 * two halves into that row's name and value TextViews.
 */
package com.vellefen.plus.ui.adapter;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellefen.core.baseUi.BindableAdapter;
import com.vellefen.plus.R;

/**
 * The rows of a photo's information: the name of each item (a string resource) and its value.
 */
public class ImageInfoAdapter extends BindableAdapter<Pair<Integer, String>> {

    public ImageInfoAdapter(Context context) {
        super(context);
    }

    @Override
    public View newView(LayoutInflater inflater, int position, ViewGroup container) {
        return inflater.inflate(R.layout.item_image_info, container, false);
    }

    /**
     * item.first is an Integer, so Java unboxes it and picks setText(int), which treats it as a
     * string resource id (a null first would throw). item.second is shown as plain text.
     */
    @Override
    public void bindView(Pair<Integer, String> item, int position, View view) {
        ((TextView) view.findViewById(R.id.image_info_name)).setText(item.first);
        ((TextView) view.findViewById(R.id.image_info_value)).setText(item.second);
    }
}
