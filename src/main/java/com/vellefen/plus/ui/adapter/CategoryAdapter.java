/*
 * Supplies Category items to a list through BindableAdapter's two hooks: newView only inflates an
 * item_category row, and bindView only fills a given row from its Category.
 */
package com.vellefen.plus.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellefen.core.baseUi.BindableAdapter;
import com.vellefen.plus.R;
import com.vellefen.plus.model.Category;
import com.vellefen.plus.ui.itemView.CategoryView;

/**
 * The board categories, one CategoryView banner each.
 */
public class CategoryAdapter extends BindableAdapter<Category> {

    public CategoryAdapter(Context context) {
        super(context);
    }

    @Override
    public View newView(LayoutInflater inflater, int position, ViewGroup container) {
        // Passing false for attachToRoot means the container only supplies layout params, and the
        // adapter's caller adds the row itself.
        return inflater.inflate(R.layout.item_category, container, false);
    }

    /**
     * The cast needs item_category's root view to be a CategoryView, or this throws
     * ClassCastException.
     */
    @Override
    public void bindView(Category item, int position, View view) {
        ((CategoryView) view).bindView(item);
    }
}
