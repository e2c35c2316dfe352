/*
 * Supplies Category items as selectable rows: newView inflates item_category_select, and bindView
 * hands the row's Category to the row view's bindTo.
 */
package com.vellefen.plus.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellefen.core.baseUi.BindableAdapter;
import com.vellefen.plus.R;
import com.vellefen.plus.model.Category;
import com.vellefen.plus.ui.itemView.CateGorySelectView;

/**
 * The categories a board can be put in, one CateGorySelectView row each.
 */
public class CategorySelectAdapter extends BindableAdapter<Category> {

    public CategorySelectAdapter(Context context) {
        super(context);
    }

    @Override
    public View newView(LayoutInflater inflater, int position, ViewGroup container) {
        // attachToRoot is false, so the container only gives layout params and the row is not
        // added to it here.
        return inflater.inflate(R.layout.item_category_select, container, false);
    }

    /**
     * The cast needs item_category_select's root view to be a CateGorySelectView, or this throws
     * ClassCastException.
     */
    @Override
    public void bindView(Category item, int position, View view) {
        ((CateGorySelectView) view).bindTo(item);
    }
}
