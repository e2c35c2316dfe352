/*
 * Holds one past search. The annotated fields are its columns, with searchId as the primary key
 * and the time kept as text. searchUrl and extra carry no column annotation and are set and read
 * through their accessors.
 */
package com.vellefen.plus.model;

import com.vellefen.plus.data.DBColumn;

/**
 * A past search, kept per type (1 user, 2 address, 3 board) by SearchHistoryDbHelper.
 */
public class SearchHistory extends BaseType {

    @DBColumn(primary = true)
    private String searchId;

    @DBColumn
    private String searchName;

    /**
     * searchType and searchCount are marked as integer columns; the other columns leave the type
     * unset.
     */
    @DBColumn(type = DBColumn.Type.INTEGER)
    private int searchType;

    @DBColumn(type = DBColumn.Type.INTEGER)
    private int searchCount;

    /**
     * Epoch milliseconds, as text.
     */
    @DBColumn
    private String lastSearchTime;

    private String searchUrl;

    private String extra;

    public String getSearchId() {
        return searchId;
    }

    public void setSearchId(String searchId) {
        this.searchId = searchId;
    }

    public String getSearchName() {
        return searchName;
    }

    public void setSearchName(String searchName) {
        this.searchName = searchName;
    }

    public int getSearchType() {
        return searchType;
    }

    public void setSearchType(int searchType) {
        this.searchType = searchType;
    }

    public void setLastSearchTime(String lastSearchTime) {
        this.lastSearchTime = lastSearchTime;
    }

    public String getSearchUrl() {
        return searchUrl;
    }

    public void setSearchUrl(String searchUrl) {
        this.searchUrl = searchUrl;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
