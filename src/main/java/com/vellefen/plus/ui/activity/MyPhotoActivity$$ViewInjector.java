/*
 * Binds MyPhotoActivity's four view fields to the views with the matching ids in a given source,
 * and wires the back view's click to the activity's backClick. inject looks up each id through the
 * finder and throws IllegalStateException naming the field when a view is absent, so a layout
 * missing any of them fails at once. reset sets the same four fields back to null.
 */
package com.vellefen.plus.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.vellefen.core.baseUi.swipRefresh.SwipeRefreshLayout;
import com.vellefen.plus.R;
import com.vellefen.plus.ui.widget.WPListView;

public class MyPhotoActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.vellefen.plus.ui.activity.MyPhotoActivity target, Object source) {
    View view;
    view = finder.findById(source, R.id.title_name);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296352' for field 'mTitleName' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mTitleName = (TextView) view;
    view = finder.findById(source, R.id.back);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296340' for field 'mBack' and method 'backClick' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mBack = (ImageView) view;
    // The listener keeps the final target, so a click calls backClick on that same activity; reset
    // nulls the fields but does not take this listener off the view.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.backClick();
        }
      });
    view = finder.findById(source, R.id.swip);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296351' for field 'mSwip' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mSwip = (SwipeRefreshLayout) view;
    view = finder.findById(source, R.id.list_view);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296338' for field 'mListView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mListView = (WPListView) view;
  }

  /**
   * Only the fields are cleared here; the views themselves and their listeners are left as they
   * are.
   */
  public static void reset(com.vellefen.plus.ui.activity.MyPhotoActivity target) {
    target.mTitleName = null;
    target.mBack = null;
    target.mSwip = null;
    target.mListView = null;
  }
}
