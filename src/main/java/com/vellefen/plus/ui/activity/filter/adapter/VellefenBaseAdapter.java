/*
 * Backs a list or grid widget with one item list: setItems swaps the list and notifies observers
 * so the widget redraws. Count and item reads both use that list.
 */
package com.vellefen.plus.ui.activity.filter.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a list of items; subclasses make the views.
 */
public abstract class VellefenBaseAdapter<T> extends BaseAdapter {

    private List<T> mItems = new ArrayList<T>();

    public void setItems(List<T> items) {
        // Null becomes an empty list, so getCount gives 0. A non-null list is kept as the same
        // object.
        mItems = items == null ? new ArrayList<T>() : items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public T getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
