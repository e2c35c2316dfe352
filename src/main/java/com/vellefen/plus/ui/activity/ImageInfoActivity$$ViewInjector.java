/*
 * Binds the image info screen's back icon, list and refresh layout from numeric ids into the
 * activity's fields. Clicks on the back icon are routed to onBackClick(). Each missing view throws
 * IllegalStateException naming the field, and reset nulls the same three fields.
 */
package com.vellefen.plus.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

public class ImageInfoActivity$$ViewInjector {
  /**
   * Casts fail with ClassCastException if a found view has another type. The lookups do not depend
   * on one another, so their order carries no meaning.
   */
  public static void inject(ButterKnife.Finder finder, final com.vellefen.plus.ui.activity.ImageInfoActivity target, Object source) {
    View view;
    view = finder.findById(source, 2131296391);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296391' for field 'mIconBack' and method 'onBackClick' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mIconBack = (android.widget.ImageView) view;
    // target is final so the listener can call onBackClick on it.
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        public void onClick(
          android.view.View p0
        ) {
          target.onBackClick();
        }
      });
    view = finder.findById(source, 2131296393);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296393' for field 'mList' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mList = (android.widget.ListView) view;
    view = finder.findById(source, 2131296392);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296392' for field 'mSwipeRefreshLayout' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mSwipeRefreshLayout = (com.vellefen.core.baseUi.swipRefresh.SwipeRefreshLayout) view;
  }

  public static void reset(com.vellefen.plus.ui.activity.ImageInfoActivity target) {
    target.mIconBack = null;
    target.mList = null;
    target.mSwipeRefreshLayout = null;
  }
}
