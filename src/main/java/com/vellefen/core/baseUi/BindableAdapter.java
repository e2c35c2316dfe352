/*
 * Adapts a list of items to a list view. getView reuses a recycled row when one is passed in, or
 * asks the subclass's newView for a new one. Either way it hands the row to bindView with the item
 * at that position, so bindView must set every field a row shows. The list is held as given, so
 * setItems and remove change what the view shows only after the caller notifies the adapter.
 */
package com.vellefen.core.baseUi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over items of one type: newView makes a row, bindView fills it with an item.
 */
public abstract class BindableAdapter<T> extends BaseAdapter {

    protected final Context context;
    protected final LayoutInflater inflater;
    protected List<T> items;

    public BindableAdapter(Context context) {
        this(context, new ArrayList<T>());
    }

    public BindableAdapter(Context context, List<T> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    public Context getContext() {
        return context;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    public List<T> getItems() {
        return items;
    }

    public boolean remove(T item) {
        return items != null && items.remove(item);
    }

    public T remove(int position) {
        return items.remove(position);
    }

    @Override
    public int getCount() {
        // A null list, possible through setItems(null), counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so an item's id changes when an earlier item is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = newView(inflater, position, parent);
        }
        bindView(getItem(position), position, view);
        return view;
    }

    public abstract View newView(LayoutInflater inflater, int position, ViewGroup container);

    public abstract void bindView(T item, int position, View view);
}
