/*
 * Base for search adapters that switch between showing stored search history and showing results.
 * Subclasses supply a search type number, which keys every history read and write, and converters
 * between their result type and SearchHistory. loadHistory fills the history list from the
 * database helper created at construction, and setShowHistory picks which list getCount and
 * getView serve; getView draws history entries as plain TextViews and hands results to the base
 * adapter. record stamps entries with the current time and type before storing them.
 */
package com.vellefen.plus.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.vellefen.core.baseUi.BindableAdapter;
import com.vellefen.core.utils.LogUtil;
import com.vellefen.plus.R;
import com.vellefen.plus.data.SearchHistoryDbHelper;
import com.vellefen.plus.model.SearchHistory;

import java.util.List;
import java.util.UUID;

public abstract class SearchAdapter<T> extends BindableAdapter<T> {
    private List<SearchHistory> mHistoryList;
    private boolean showHistory;
    protected SearchHistoryDbHelper dbHelper;

    public SearchAdapter(Context context) {
        super(context);
        init();
    }

    public SearchAdapter(Context context, List<T> elements) {
        super(context, elements);
        init();

    }

    /**
     * Converts a result into a history entry; the type and time are filled in by record.
     */
    protected abstract SearchHistory vo2History(T search);

    protected abstract T history2vo(SearchHistory history);

    public abstract int getSearchType();

    private void init() {
        dbHelper = new SearchHistoryDbHelper(getContext());
    }

    public SearchHistory getHistoryItem(int position) {
        // Returns null when no history is loaded; otherwise position must be inside the history
        // list.
        return isHistoryEmpty() ? null : mHistoryList.get(position);
    }

    public boolean isHistoryEmpty() {
        return mHistoryList == null || mHistoryList.isEmpty();
    }

    public void loadHistory() {
        mHistoryList = dbHelper.getHistory(getSearchType());
        // The refresh matters only while showHistory is true, since getCount reads the history
        // list only then.
        notifyDataSetChanged();
    }

    public void record(SearchHistory history) {
        LogUtil.d("添加到数据库" + history.getSearchName());
        history.setLastSearchTime("" + System.currentTimeMillis());
        history.setSearchType(getSearchType());
        dbHelper.record(history);
    }

    public void record(String searchKey) {
        // An existing entry for the same key and type is reused with its id, so repeated searches
        // keep one identity and only update its time and type.
        SearchHistory history = dbHelper.getHistory(searchKey, getSearchType());
        if (history == null) {
            history = new SearchHistory();
            history.setSearchName(searchKey);
            // A new entry gets a random UUID as its id.
            history.setSearchId(UUID.randomUUID().toString());
        }
        LogUtil.d("添加到数据库" + history.getSearchName());
        // The time is stored as a string of epoch milliseconds.
        history.setLastSearchTime("" + System.currentTimeMillis());
        history.setSearchType(getSearchType());
        dbHelper.record(history);
    }

    public void setShowHistory(boolean showHistory) {
        this.showHistory = showHistory;
    }

    @Override
    public int getCount() {
        // In history mode the count comes from the history list, or 0 when none is loaded, which
        // also stops getView from reaching the null history item.
        return showHistory ? (isHistoryEmpty() ? 0 : mHistoryList.size()) : super.getCount();
    }

    @Override
    public View getView(int position, View view, ViewGroup container) {
        if (showHistory) {
            TextView v;
            // Only a recycled TextView is reused for history; any other view is replaced by a
            // freshly inflated history row sized to the header height.
            if (view != null && view instanceof TextView) {
                v = (TextView) view;
            } else {
                v = (TextView) LayoutInflater.from(context).inflate(R.layout.item_search_history_layout, container, false);
                AbsListView.LayoutParams para = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        context.getResources().getDimensionPixelOffset(R.dimen.header_height));
                v.setLayoutParams(para);
            }
            v.setText(getHistoryItem(position).getSearchName());
            return v;
        } else {
            // A recycled history TextView is dropped so the base adapter creates a proper result
            // view instead.
            if (view instanceof TextView)
                view = null;
            return super.getView(position, view, container);
        }
    }
}
