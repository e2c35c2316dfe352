/*
 * Lists location search results and marks one row as selected. The selection is kept as a
 * FourSquare id: setSelected stores it and redraws the list, and bindView compares each item's id
 * with it. Locations have no search-history mapping, so both conversion methods throw.
 */
package com.vellefen.plus.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellefen.core.utils.JsonUtil;
import com.vellefen.core.utils.LogUtil;
import com.vellefen.plus.R;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.model.SearchHistory;
import com.vellefen.plus.model.WPLocation;
import com.vellefen.plus.ui.itemView.LocationSearchView;

public class SearchLocationAdapter extends SearchAdapter<WPLocation> {
    /**
     * Null until setSelected is called; bindView calls equals on the item's id, so a null here
     * simply means no row is marked, but an item whose id is null throws.
     */
    private String mSelectedId;

    public SearchLocationAdapter(Context context) {
        super(context);
    }

    /**
     * Location results are never turned into history records or back; both directions throw
     * UnsupportedOperationException with a localized message.
     */
    @Override
    public WPLocation history2vo(SearchHistory history) {
        throw new UnsupportedOperationException(
                WApplication.getContext().getString(R.string.no_record_history)
        );

    }

    @Override
    public SearchHistory vo2History(WPLocation vo) {
        throw new UnsupportedOperationException(
                WApplication.getContext().getString(R.string.no_record_history)
        );
    }

    @Override
    public int getSearchType() {
        // Type code 2 marks location searches, where SearchUserAdapter returns 1.
        return 2;
    }

    @Override
    public View newView(LayoutInflater inflater, int position, ViewGroup container) {
        return inflater.inflate(R.layout.item_location_search, container, false);
    }

    @Override
    public void bindView(WPLocation item, int position, View view) {
        // Serializes the item to JSON for the log on every bind, which runs for each row shown
        // while scrolling.
        LogUtil.d(JsonUtil.getInstance().toJson(item) + " " + item.getFourSquareId());
        ((LocationSearchView) view).bindTo(item,
                item.getFourSquareId().equals(mSelectedId));
    }

    public void setSelected(String fourSquareId) {
        mSelectedId = fourSquareId;
        // Redrawing rebinds every visible row, so the previously selected row loses its mark and
        // the new one gains it.
        notifyDataSetChanged();
    }
}
