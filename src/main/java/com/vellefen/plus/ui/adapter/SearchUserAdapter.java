/*
 * Lists user search results and converts between a UserSearchVo and a stored SearchHistory so past
 * searches can be shown as results. history2vo and vo2History mirror each other over the same
 * three fields: id, name and avatar URL.
 */
package com.vellefen.plus.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellefen.plus.R;
import com.vellefen.plus.model.SearchHistory;
import com.vellefen.plus.model.UserSearchVo;
import com.vellefen.plus.ui.itemView.UserSearchView;

public class SearchUserAdapter extends SearchAdapter<UserSearchVo> {

    public SearchUserAdapter(Context context) {
        super(context);
    }

    @Override
    public UserSearchVo history2vo(SearchHistory history) {
        // Only id, name and avatar are restored; any other UserSearchVo fields keep their
        // defaults.
        UserSearchVo userSearchVo = new UserSearchVo();
        userSearchVo.setUserId(history.getSearchId());
        userSearchVo.setName(history.getSearchName());
        userSearchVo.setAvatar(history.getSearchUrl());
        return userSearchVo;
    }

    @Override
    public SearchHistory vo2History(UserSearchVo vo) {
        SearchHistory history = new SearchHistory();
        history.setSearchName(vo.getName());
        history.setSearchUrl(vo.getAvatar());
        history.setSearchId(vo.getUserId());
        return history;
    }

    @Override
    public int getSearchType() {
        // Type code 1 marks user searches.
        return 1;
    }


    @Override
    public View newView(LayoutInflater inflater, int position, ViewGroup container) {
        // The root of item_user_search must be a UserSearchView, since bindView casts the row to
        // that class.
        return inflater.inflate(R.layout.item_user_search, container, false);
    }

    @Override
    public void bindView(UserSearchVo item, int position, View view) {
        ((UserSearchView) view).bondTo(item);
    }
}
