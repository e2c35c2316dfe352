/*
 * Binds the activity's title, back button, swipe layout and list view from the given source into
 * its fields, and wires click listeners for back and share. Each required view that cannot be
 * found stops the binding with an IllegalStateException. Because each id is looked up in source,
 * inject has to run after the layout is in place. reset clears the four field references but does
 * not remove the listeners already set on the views.
 */
package com.vellefen.plus.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.vellefen.core.baseUi.swipRefresh.SwipeRefreshLayout;
import com.vellefen.plus.ui.widget.WPListView;

public class PublicBoardTimeLineActivity$$ViewInjector {
  /**
   * Lookups run in a fixed order and stop at the first missing view, so fields bound before the
   * failure stay assigned.
   */
  public static void inject(ButterKnife.Finder finder, final com.vellefen.plus.ui.activity.PublicBoardTimeLineActivity target, Object source) {
    View view;
    view = finder.findById(source, 2131296352);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296352' for field 'mTitleName' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mTitleName = (TextView) view;
    view = finder.findById(source, 2131296340);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296340' for field 'mBack' and method 'backClick' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mBack = (ImageView) view;
    // The back image is both stored and given a listener that forwards every tap to backClick.
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        public void onClick(
          android.view.View p0
        ) {
          target.backClick();
        }
      });
    view = finder.findById(source, 2131296351);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296351' for field 'mSwip' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mSwip = (SwipeRefreshLayout) view;
    view = finder.findById(source, 2131296338);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296338' for field 'mListView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mListView = (WPListView) view;
    // The share view is not kept in any field; only its click listener, which calls shareBoard,
    // holds on to the target.
    view = finder.findById(source, 2131296482);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296482' for method 'shareBoard' was not found. If this view is optional add '@Optional' annotation.");
    }
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        public void onClick(
          android.view.View p0
        ) {
          target.shareBoard();
        }
      });
  }

  /**
   * Only the fields are nulled; the click listeners still reference target until their views are
   * released.
   */
  public static void reset(com.vellefen.plus.ui.activity.PublicBoardTimeLineActivity target) {
    target.mTitleName = null;
    target.mBack = null;
    target.mSwip = null;
    target.mListView = null;
  }
}
