/*
 * Binds FriendFeedFragment's list and then its refresh layout to their public fields. inject looks
 * each view up by resource id in the given source and throws an IllegalStateException naming the
 * field when one is absent. reset nulls both fields again.
 */
package com.vellefen.plus.ui.fragment.msg;

import android.view.View;

import butterknife.ButterKnife;

import com.vellefen.core.baseUi.swipRefresh.SwipeRefreshLayout;
import com.vellefen.plus.R;
import com.vellefen.plus.ui.widget.WPListView;

public class FriendFeedFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.vellefen.plus.ui.fragment.msg.FriendFeedFragment target, Object source) {
    View view;
    view = finder.findById(source, R.id.fragment_moving_list_view);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296591' for field 'mWPListView' was not found. If this view is optional add '@Optional' annotation.");
    }
    // The cast requires the view found under this id to be a WPListView; any other type throws
    // ClassCastException.
    target.mWPListView = (WPListView) view;
    
    view = finder.findById(source, R.id.fragment_moving_swipe);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296590' for field 'mSwipeRefreshLayout' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mSwipeRefreshLayout = (SwipeRefreshLayout) view;
  }

  public static void reset(com.vellefen.plus.ui.fragment.msg.FriendFeedFragment target) {
    target.mWPListView = null;
    target.mSwipeRefreshLayout = null;
  }
}
