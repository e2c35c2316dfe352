/*
 * Binds the chat-user search screen's views into a SearchChatUserActivity. inject looks up five
 * views by resource id in the given source and stores each in the activity's matching field. It
 * also wires the cancel text to onCancelClick. reset nulls those same fields. inject must run
 * after the layout is set, because a missing view throws IllegalStateException instead of leaving
 * the field null.
 */
package com.vellefen.plus.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.vellefen.core.baseUi.swipRefresh.SwipeRefreshLayout;
import com.vellefen.plus.R;
import com.vellefen.plus.ui.widget.WPListView;

public class SearchChatUserActivity$$ViewInjector {
    /**
     * finder decides how source is searched, so the same code serves an activity or a view.
     * Lookups stop at the first missing id, and the fields after it are left unset.
     */
    public static void inject(ButterKnife.Finder finder, final SearchChatUserActivity target, Object source) {
        View view;
        view = finder.findById(source, R.id.search_chatuser_cancel);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" + "2131296440" + "' for field 'mCancel' and method 'onCancelClick' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.mCancel = (TextView) view;
        // The listener ignores the clicked view and calls back into target, which is final so the
        // anonymous class can capture it.
        view.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(
                    android.view.View p0
            ) {
                target.onCancelClick();
            }
        });
        view = finder.findById(source, R.id.search_chatuser_input);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" + "2131296442" + "' for field 'mInput' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.mInput = (EditText) view;
        view = finder.findById(source, R.id.search_chatuser_list);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" + "2131296444" + "' for field 'mListView' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.mListView = (WPListView) view;
        view = finder.findById(source, R.id.search_chatuser_swip);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" + "2131296443" + "' for field 'mSwipeRefreshLayout' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.mSwipeRefreshLayout = (SwipeRefreshLayout) view;
        view = finder.findById(source, R.id.search_loading);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" + "2131296438" + "' for field 'mLoading' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.mLoading = (RelativeLayout) view;
    }

    /**
     * Clears exactly the fields inject fills, so the activity stops holding its view references.
     * The click listener set on the cancel view is not removed here.
     */
    public static void reset(SearchChatUserActivity target) {
        target.mCancel = null;
        target.mInput = null;
        target.mListView = null;
        target.mSwipeRefreshLayout = null;
        target.mLoading = null;
    }
}
