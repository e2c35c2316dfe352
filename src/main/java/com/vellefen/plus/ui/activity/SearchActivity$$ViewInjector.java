/*
 * Binds SearchActivity's layout views into its fields and attaches click handlers to four of them,
 * looking each id up through the Finder in the given source. inject does the lookups in a fixed
 * order and throws IllegalStateException at the first id that is missing. Fields bound before that
 * failure keep their views, and later fields are left as they were. reset sets all ten fields back
 * to null, and it is the reverse of inject. The listeners themselves stay on the views.
 */
package com.vellefen.plus.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.vellefen.plus.R;
import com.vellefen.plus.ui.widget.WPListView;

public class SearchActivity$$ViewInjector {
    /**
     * The finder decides how ids are resolved against source. SearchActivity calls
     * ButterKnife.inject(this), so in that path the activity is both the target and the source.
     */
    public static void inject(ButterKnife.Finder finder, final SearchActivity target, Object source) {
        // A single local variable is reused for every lookup. Each cast reads it only after that
        // lookup's own null check.
        View view;
        view = finder.findById(source, R.id.search_search);
        if (view == null) {
            // The message names the field and the click method bound to this id, so a layout that
            // lacks the view can be traced to its binding.
            throw new IllegalStateException("Required view with id '2131296429' for field 'mCancel' and method 'clickOnSearch' was not found. If this view is optional add '@Optional' annotation.");
        }
        // The cast depends on the layout declaring a TextView at this id. Any other view type
        // fails here with a ClassCastException.
        target.mCancel = (TextView) view;
        // The anonymous listener captures the final target and ignores the clicked View. Each tap
        // on this view therefore runs SearchActivity.clickOnSearch.
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(
                            View p0
                    ) {
                        target.clickOnSearch();
                    }
                });
        view = finder.findById(source, R.id.search_input);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131296430' for field 'mInput' was not found. If this view is optional add '@Optional' annotation.");
        }
        // mInput gets no listener here. SearchActivity.initListener adds its text watcher and key
        // listener later.
        target.mInput = (EditText) view;
        view = finder.findById(source, R.id.search_clear);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131296431' for field 'mClear' and method 'clickOnClear' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.mClear = (ImageView) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(
                            View p0
                    ) {
                        target.clickOnClear();
                    }
                });
        view = finder.findById(source, R.id.search_tabs);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131296432' for field 'mTabs' was not found. If this view is optional add '@Optional' annotation.");
        }
        // The tab container is bound only as a field and gets no click handler.
        target.mTabs = (LinearLayout) view;
        view = finder.findById(source, R.id.search_tab_user);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131296434' for field 'mTabUser' and method 'clickOnTabUser' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.mTabUser = (TextView) view;
        // A tap on the user tab forwards to clickOnTabUser, which switches the search type.
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(
                            View p0
                    ) {
                        target.clickOnTabUser();
                    }
                });
        view = finder.findById(source, R.id.search_tab_address);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131296435' for field 'mTabAddress' and method 'clickOnTabAddress' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.mTabAddress = (TextView) view;
        // A tap on the address tab forwards to clickOnTabAddress.
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(
                            View p0
                    ) {
                        target.clickOnTabAddress();
                    }
                });
        view = finder.findById(source, R.id.search_tab_board);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131296433' for field 'mTabBoard' and method 'clickOnTabBoard' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.mTabBoard = (TextView) view;
        // A tap on the board tab forwards to clickOnTabBoard.
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(
                            View p0
                    ) {
                        target.clickOnTabBoard();
                    }
                });
        view = finder.findById(source, R.id.search_list);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131296439' for field 'mList' was not found. If this view is optional add '@Optional' annotation.");
        }
        // The cast ties mList to the app's WPListView. The activity relies on that type for its
        // footer paging methods.
        target.mList = (WPListView) view;
        view = finder.findById(source, R.id.search_head_view);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131296436' for field 'mHeaderView' was not found. If this view is optional add '@Optional' annotation.");
        }
        // The header text and the divider line below it are bound last. _doSearch and
        // didFinishedLoadingData switch their visibility.
        target.mHeaderView = (TextView) view;
        view = finder.findById(source, R.id.search_head_view_line);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131296437' for field 'mHeadViewLine' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.mHeadViewLine = (ImageView) view;
    }

    /**
     * Only the field references are cleared. The views and the click listeners set in inject are
     * left untouched.
     */
    public static void reset(SearchActivity target) {
        target.mCancel = null;
        target.mInput = null;
        target.mClear = null;
        target.mTabs = null;
        target.mTabUser = null;
        target.mTabAddress = null;
        target.mTabBoard = null;
        target.mList = null;
        target.mHeaderView = null;
        target.mHeadViewLine = null;
    }
}
