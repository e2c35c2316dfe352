/*
 * Binds the two views SubscribeFragment needs from a source: inject looks each id up through the
 * ButterKnife Finder, throws IllegalStateException when a view is absent and casts it into the
 * target field, while reset sets both fields back to null.
 */
package com.vellefen.plus.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.vellefen.core.baseUi.swipRefresh.SwipeRefreshLayout;
import com.vellefen.plus.R;
import com.vellefen.plus.ui.widget.WPListView;

public class SubscribeFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SubscribeFragment target, Object source) {
    View view;
    view = finder.findById(source, R.id.common_list_view);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296523' for field 'mList' was not found. If this view is optional add '@Optional' annotation.");
    }
    // A view of another type under this id makes the cast throw ClassCastException.
    target.mList = (WPListView) view;
    view = finder.findById(source, R.id.common_swip);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296522' for field 'mSwipeRefreshLayout' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mSwipeRefreshLayout = (SwipeRefreshLayout) view;
  }

  public static void reset(SubscribeFragment target) {
    target.mList = null;
    target.mSwipeRefreshLayout = null;
  }
}
