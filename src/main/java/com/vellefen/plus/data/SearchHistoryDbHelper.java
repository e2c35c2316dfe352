/*
 * Search history store that keeps one row per search name and type, updating the existing row when
 * the same search repeats.
 */
package com.vellefen.plus.data;

import android.content.Context;

import com.vellefen.plus.model.SearchHistory;

import java.util.List;

public class SearchHistoryDbHelper extends DbHelper<SearchHistory> {
    public SearchHistoryDbHelper(Context context) {
        super(context, SearchHistory.class);
    }

    public void record(SearchHistory history) {
        // Upsert: an existing name and type match goes through updateById, which relies on the
        // primary key of SearchHistory.
        if (isHistoryExist(history.getSearchName(), history.getSearchType())) {
            this.updateById(history);
        } else {
            this.insert(history);
        }
    }

    public boolean isHistoryExist(String searchKey, int type) {
        return getHistory(searchKey, type) != null;
    }

    public SearchHistory getHistory(String searchKey, int type) {
        List<SearchHistory> searchHistories = this.findByCondition("searchName = ? and searchType = ?", searchKey, "" + type);
        return searchHistories != null && searchHistories.size() > 0 ? searchHistories.get(0) : null;
    }

    public List<SearchHistory> getHistory(int type) {
        // Lists one type's searches, most counted first and the most recent first among equal
        // counts.
        return this.findByCondition("searchType = ?", new String[]{"" + type}, "searchCount desc,lastSearchTime desc", null);
    }

    public void clearHistory() {
        // Removes history of every type, not only one.
        this.deleteAll();
    }
}
