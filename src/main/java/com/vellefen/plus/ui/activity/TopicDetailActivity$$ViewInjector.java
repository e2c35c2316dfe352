/*
 * Binds the views of a TopicDetailActivity to its fields. inject looks up six views by resource id
 * in the given source, casts each one to its field's type and stores it on the target. It throws
 * IllegalStateException as soon as any of them is missing. The back and join views also get click
 * listeners that call backClick and joinOnclick on the target. reset undoes the binding by nulling
 * the same six fields.
 */
package com.vellefen.plus.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.vellefen.plus.R;

public class TopicDetailActivity$$ViewInjector {
  /**
   * Lookups run in a fixed order and stop at the first missing view, so fields bound before the
   * failure stay set and later ones are left untouched.
   */
  public static void inject(ButterKnife.Finder finder, final com.vellefen.plus.ui.activity.TopicDetailActivity target, Object source) {
    View view;
    view = finder.findById(source, R.id.title_name);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296352' for field 'mTitleName' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mTitleName = (android.widget.TextView) view;
    view = finder.findById(source, R.id.back);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296340' for field 'mBack' and method 'backClick' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mBack = (android.widget.ImageView) view;
    // The listener ignores the clicked view and calls backClick on the captured target, which is
    // why target is declared final.
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        public void onClick(
          android.view.View p0
        ) {
          target.backClick();
        }
      });
    view = finder.findById(source, R.id.share);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296482' for field 'mShare' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mShare = (android.widget.ImageView) view;
    view = finder.findById(source, R.id.join_tag);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296483' for field 'mJoin' and method 'joinOnclick' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mJoin = (android.widget.ImageView) view;
    // Same pattern as the back view: any click on the join view goes straight to the target's
    // joinOnclick.
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        public void onClick(
          android.view.View p0
        ) {
          target.joinOnclick();
        }
      });
    view = finder.findById(source, R.id.swip);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296351' for field 'mSwip' was not found. If this view is optional add '@Optional' annotation.");
    }
    // If the layout holds a different view type under this id, the cast throws ClassCastException
    // rather than the IllegalStateException above.
    target.mSwip = (com.vellefen.core.baseUi.swipRefresh.SwipeRefreshLayout) view;
    view = finder.findById(source, R.id.list_view);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296338' for field 'mListView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mListView = (com.vellefen.plus.ui.widget.WPListView) view;
  }

  /**
   * Only the fields are cleared; the click listeners set by inject stay attached to the views
   * themselves.
   */
  public static void reset(com.vellefen.plus.ui.activity.TopicDetailActivity target) {
    target.mTitleName = null;
    target.mBack = null;
    target.mShare = null;
    target.mJoin = null;
    target.mSwip = null;
    target.mListView = null;
  }
}
