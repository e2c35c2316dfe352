/*
 * Maps users to search history entries of type 2 and back for the base search adapter. A user's
 * id, name and avatar are stored as the entry's id, name and URL, so converting in either
 * direction rebuilds those three fields and nothing else.
 */
package com.vellefen.plus.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellefen.plus.model.SearchHistory;
import com.vellefen.plus.model.WPUser;

public class SearchAddressAdapter extends SearchAdapter<WPUser> {

    public SearchAddressAdapter(Context context) {
        super(context);
    }

    @Override
    public SearchHistory vo2History(WPUser user) {
        SearchHistory history = new SearchHistory();
        history.setSearchId(user.getUserId());
        history.setSearchName(user.getName());
        history.setSearchUrl(user.getAvatar());
        return history;
    }

    @Override
    public int getSearchType() {
        return 2;

    }

    @Override
    public WPUser history2vo(SearchHistory history) {
        WPUser user = new WPUser();
        user.setUserId(history.getSearchId());
        user.setName(history.getSearchName());
        user.setAvatar(history.getSearchUrl());
        return user;
    }

    @Override
    public View newView(LayoutInflater inflater, int position, ViewGroup container) {
        return null;
    }

    @Override
    public void bindView(WPUser item, int position, View view) {

    }
}
