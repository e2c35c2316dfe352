/*
 * Binds InviteSinaUserActivity's layout views to its fields and click methods. inject looks up
 * each required id through the ButterKnife Finder and throws IllegalStateException naming the
 * field or method when the view is absent. It casts the found views into mSwip and mListView, and
 * puts click listeners on the back and add_weixin views that call backOnClick and addWeiXin. reset
 * only nulls the two view fields; the click listeners stay on their views.
 */
package com.vellefen.plus.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.vellefen.core.baseUi.swipRefresh.SwipeRefreshLayout;
import com.vellefen.plus.R;
import com.vellefen.plus.ui.widget.WPListView;

public class InviteSinaUserActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final com.vellefen.plus.ui.activity.InviteSinaUserActivity target, Object source) {
        View view;
        // The lookups run in a fixed order, so the first missing id aborts the binding and leaves
        // every later field or listener unset.
        view = finder.findById(source, R.id.swip);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" +
                    R.id.swip + "' for field 'mSwip' was not found. If this view is optional add '@Optional' annotation.");
        }
        // The cast assumes the layout declares this id with the custom SwipeRefreshLayout type;
        // any other view class throws ClassCastException here.
        target.mSwip = (SwipeRefreshLayout) view;
        view = finder.findById(source, R.id.list_view);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" +
                    R.id.list_view + "' for field 'mListView' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.mListView = (WPListView) view;
        view = finder.findById(source, R.id.back);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" +
                    R.id.back + "' for method 'backOnClick' was not found. If this view is optional add '@Optional' annotation.");
        }
        // The listener keeps a reference to the final target and ignores its view argument p0.
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            android.view.View p0
                    ) {
                        target.backOnClick();
                    }
                });
        view = finder.findById(source, R.id.add_weixin);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" +
                    R.id.add_weixin + "' for method 'addWeiXin' was not found. If this view is optional add '@Optional' annotation.");
        }
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            android.view.View p0
                    ) {
                        target.addWeiXin();
                    }
                });
    }

    public static void reset(com.vellefen.plus.ui.activity.InviteSinaUserActivity target) {
        target.mSwip = null;
        target.mListView = null;
    }
}
