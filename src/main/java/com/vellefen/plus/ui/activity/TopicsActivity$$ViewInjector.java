/*
 * Binds TopicsActivity's list, refresh layout, title and back views to their fields by resource
 * id, throwing IllegalStateException at the first one missing from source. Only the back view gets
 * a click listener, which calls backOnClick on the target. reset nulls the four fields but leaves
 * that listener on the view.
 */
package com.vellefen.plus.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.vellefen.plus.R;

public class TopicsActivity$$ViewInjector {
  /**
   * Binding runs in the order list, refresh layout, title, back; a failure part way through leaves
   * the earlier fields set.
   */
  public static void inject(ButterKnife.Finder finder, final com.vellefen.plus.ui.activity.TopicsActivity target, Object source) {
    View view;
    view = finder.findById(source, R.id.list_view);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296338' for field 'mListView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mListView = (com.vellefen.plus.ui.widget.WPListView) view;
    view = finder.findById(source, R.id.swip);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296351' for field 'mSwipLayout' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mSwipLayout = (com.vellefen.core.baseUi.swipRefresh.SwipeRefreshLayout) view;
    view = finder.findById(source, R.id.title_name);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296352' for field 'mTitleName' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mTitleName = (android.widget.TextView) view;
    view = finder.findById(source, R.id.back);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296340' for field 'mBack' and method 'backOnClick' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mBack = (android.widget.ImageView) view;
    // The clicked view is ignored, and the captured final target receives the call.
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        public void onClick(
          android.view.View p0
        ) {
          target.backOnClick();
        }
      });
  }

  public static void reset(com.vellefen.plus.ui.activity.TopicsActivity target) {
    target.mListView = null;
    target.mSwipLayout = null;
    target.mTitleName = null;
    target.mBack = null;
  }
}
