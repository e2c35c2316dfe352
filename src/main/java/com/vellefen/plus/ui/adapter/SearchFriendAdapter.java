/*
 * Binds user search results with a checkbox whose state follows the activity's map of selected
 * friends.
 */
package com.vellefen.plus.ui.adapter;

import android.view.View;

import com.vellefen.plus.model.UserSearchVo;
import com.vellefen.plus.ui.activity.SearchFriendActivity;
import com.vellefen.plus.ui.itemView.UserSearchView;

public class SearchFriendAdapter extends SearchUserAdapter {
    private final SearchFriendActivity mActivity;

    public SearchFriendAdapter(SearchFriendActivity activity) {
        super(activity);
        this.mActivity = activity;
    }

    @Override
    public void bindView(UserSearchVo item, int position, View view) {
        UserSearchView userSearchView = (UserSearchView) view;
        userSearchView.enableCheck();
        // Selection is recomputed from the activity's map on every bind, so recycled rows do not
        // keep a stale check state.
        if (mActivity.getSelectedFriends().keySet().contains(item.getUserId())) {
            userSearchView.setSelect(true);
        } else {
            userSearchView.setSelect(false);
        }
        userSearchView.bondTo(item);
    }
}
