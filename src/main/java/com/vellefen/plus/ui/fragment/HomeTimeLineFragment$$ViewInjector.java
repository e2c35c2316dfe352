/*
 * Binds the HomeTimeLineFragment's list view and swipe-refresh layout from a root view by id. Both
 * views are required, so a missing id throws IllegalStateException rather than leaving a field
 * null.
 */
package com.vellefen.plus.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.vellefen.core.baseUi.swipRefresh.SwipeRefreshLayout;
import com.vellefen.plus.R;
import com.vellefen.plus.ui.widget.WPListView;

public class HomeTimeLineFragment$$ViewInjector {
  public static void inject(final ButterKnife.Finder finder, final HomeTimeLineFragment target, Object source) {
    View view;
    view = finder.findById(source, R.id.common_list_view);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296523' for field 'mListView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mListView = (WPListView) view;
    view = finder.findById(source, R.id.common_swip);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296522' for field 'mSwipeRefreshLayout' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mSwipeRefreshLayout = (SwipeRefreshLayout) view;
  }

  /**
   * Clears only the two field references, so the fragment no longer holds its old views once they
   * are torn down.
   */
  public static void reset(HomeTimeLineFragment target) {
    target.mListView = null;
    target.mSwipeRefreshLayout = null;
  }
}
