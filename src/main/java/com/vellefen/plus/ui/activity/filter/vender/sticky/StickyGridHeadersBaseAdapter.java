/*
 * Declares the adapter contract for lists whose items are grouped under numbered headers: the
 * number of headers, the item count for each header, and each header's view.
 */
package com.vellefen.plus.ui.activity.filter.vender.sticky;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyGridHeadersBaseAdapter extends ListAdapter {

	int getNumHeaders();
	int getCountForHeader(int header);
	View getHeaderView(int header, View convertView, ViewGroup parent);
}
