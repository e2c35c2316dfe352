/*
 * Extends the parent binding for SearchFriendActivity. inject first runs the
 * SearchChatUserActivity binding, then binds the selected-friends strip and wires the OK view to
 * clickOnOK. reset follows the same order.
 */
package com.vellefen.plus.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.vellefen.plus.R;
import com.vellefen.plus.ui.widget.HorizontalListView;

public class SearchFriendActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final SearchFriendActivity target, Object source) {
        SearchChatUserActivity$$ViewInjector.inject(finder, target, source);

        View view;
        view = finder.findById(source, R.id.search_selected);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" + "2131296446" + "' for field 'mSelected' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.mSelected = (HorizontalListView) view;
        // The OK view is looked up only for its click handler and is stored in no field, so reset
        // has nothing of its own to clear for it.
        view = finder.findById(source, R.id.search_chatuser_ok);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" + "2131296445" + "' for method 'clickOnOK' was not found. If this view is optional add '@Optional' annotation.");
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(
                    android.view.View p0
            ) {
                target.clickOnOK();
            }
        });
    }

    public static void reset(SearchFriendActivity target) {
        SearchChatUserActivity$$ViewInjector.reset(target);

        target.mSelected = null;
    }
}
