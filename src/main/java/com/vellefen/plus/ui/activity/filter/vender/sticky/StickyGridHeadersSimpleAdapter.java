/*
 * Declares the adapter contract that maps each item position to a header id and supplies the
 * header view for that position.
 */
package com.vellefen.plus.ui.activity.filter.vender.sticky;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyGridHeadersSimpleAdapter extends ListAdapter {
	long getHeaderId(int position);
	View getHeaderView(int position, View convertView, ViewGroup parent);
}
