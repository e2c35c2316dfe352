/*
 * Binds BoardTimeLineActivity's annotated views and click handlers. inject looks up each view id
 * in the source through the ButterKnife Finder, casts the view into the matching field on the
 * target, and attaches click listeners that call backClick and shareBoard. reset later clears the
 * four view fields. Every lookup is required, so a layout that lacks any of these ids makes inject
 * throw before the later fields are assigned.
 */
package com.vellefen.plus.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.vellefen.core.baseUi.swipRefresh.SwipeRefreshLayout;
import com.vellefen.plus.R;
import com.vellefen.plus.ui.widget.WPListView;

public class BoardTimeLineActivity$$ViewInjector {
    /**
     * The single view variable is reused for each lookup, so each result is null-checked and used
     * before the next findById overwrites it. The anonymous listeners capture target, so the views
     * keep a reference to the activity.
     */
    public static void inject(ButterKnife.Finder finder, final BoardTimeLineActivity target, Object source) {
        View view;
            view = finder.findById(source, R.id.title_name);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" + R.id.title_name + "' for field 'mTitleName' was not found. If this view is optional add '@Optional' annotation.");
        }
            target.mTitleName = (TextView) view;
            view = finder.findById(source, R.id.back);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" + R.id.back + "' for field 'mBack' and method 'backClick' was not found. If this view is optional add '@Optional' annotation.");
        }
            target.mBack = (ImageView) view;
            view.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View p0) {
                    target.backClick();
                }
            });
            view = finder.findById(source, R.id.swip);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" + R.id.swip + "' for field 'mSwip' was not found. If this view is optional add '@Optional' annotation.");
        }
            target.mSwip = (SwipeRefreshLayout) view;
            view = finder.findById(source, R.id.list_view);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" + R.id.list_view + "' for field 'mListView' was not found. If this view is optional add '@Optional' annotation.");
        }
            target.mListView = (WPListView) view;
            view = finder.findById(source, R.id.share);
        // The share view gets a listener but no field, which is why reset has nothing to clear for
        // it.
        if (view == null) {
            throw new IllegalStateException("Required view with id '" + R.id.share + "' for method 'shareBoard' was not found. If this view is optional add '@Optional' annotation.");
        }
            view.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View p0) {
                    target.shareBoard();
                }
            });
    }

    /**
     * Only the fields are nulled; the click listeners set during inject stay attached to their
     * views.
     */
    public static void reset(BoardTimeLineActivity target) {
        target.mTitleName = null;
        target.mBack = null;
        target.mSwip = null;
        target.mListView = null;
    }
}
