/*
 * Binds the profile screen's views to the activity's fields and wires two click handlers. inject
 * looks up each view by id in the given source, throws IllegalStateException if a required view is
 * missing, casts it to the field's type and assigns it. The back and more buttons also get
 * listeners that forward taps to backOnClick and moreClick. inject has to run after the layout is
 * in place, because findById searches that source. reset clears the same fields.
 */
package com.vellefen.plus.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.vellefen.core.baseUi.swipRefresh.SwipeRefreshLayout;
import com.vellefen.plus.R;
import com.vellefen.plus.ui.widget.WPListView;

public class UserProfileActivity$$ViewInjector {
  /**
   * Each lookup reuses the one view variable. A missing id stops binding at that point, so fields
   * later in the order stay unassigned.
   */
  public static void inject(ButterKnife.Finder finder, final UserProfileActivity target, Object source) {
    View view;
    view = finder.findById(source, R.id.swip);
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
          + "2131296351"
          + "' for field 'mSwip' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mSwip = (SwipeRefreshLayout) view;
    view = finder.findById(source, R.id.list_view);
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
          + "2131296338"
          + "' for field 'mListView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mListView = (WPListView) view;
    view = finder.findById(source, R.id.title_bg);
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
          + "2131296499"
          + "' for field 'mTitleBg' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mTitleBg = (RelativeLayout) view;
    view = finder.findById(source, R.id.user_name);
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
          + "2131296500"
          + "' for field 'mUserNameTextView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mUserNameTextView = (TextView) view;
    view = finder.findById(source, R.id.back);
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
          + "2131296340"
          + "' for field 'mBack' and method 'backOnClick' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mBack = (ImageView) view;
    // The listener ignores the clicked view and always calls the target's backOnClick, so the
    // handler needs no view argument.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.backOnClick();
        }
      });
    view = finder.findById(source, R.id.more);
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
          + "2131296501"
          + "' for field 'mMore' and method 'moreClick' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mMore = (ImageView) view;
    // Forwards taps on the more button to moreClick, which checks for itself whether a user has
    // been loaded.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.moreClick();
        }
      });
  }

  /**
   * Nulls each field that inject set so the activity no longer holds its views. Listeners already
   * attached to those views are left in place.
   */
  public static void reset(UserProfileActivity target) {
    target.mSwip = null;
    target.mListView = null;
    target.mTitleBg = null;
    target.mUserNameTextView = null;
    target.mBack = null;
    target.mMore = null;
  }
}
