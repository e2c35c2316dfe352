/*
 * Binds a UserBoardActivity's layout views to its fields and wires two click handlers, stopping as
 * soon as a required view is missing. inject looks up each numeric id through the ButterKnife
 * Finder on the given source and casts the result to the field's declared type. For the cancel and
 * new views it also attaches listeners that call onCancel and createNew on the target. reset nulls
 * the same eight fields so the activity no longer refers to the views. inject must run before
 * anything reads those fields.
 */
package com.vellefen.plus.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

public class UserBoardActivity$$ViewInjector {
  /**
   * Lookups run in a fixed order and each one throws IllegalStateException when its view is
   * absent, so a failed injection leaves earlier fields assigned and later ones untouched. A view
   * of the wrong type makes the cast throw ClassCastException instead.
   */
  public static void inject(ButterKnife.Finder finder, final UserBoardActivity target, Object source) {
    View view;
    view = finder.findById(source, 2131296490);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131296490"
          + "' for field 'mContainer' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mContainer = (android.view.ViewGroup) view;
    view = finder.findById(source, 2131296491);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131296491"
          + "' for field 'mCancel' and method 'onCancel' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mCancel = (android.widget.TextView) view;
    // The anonymous listener can only reach target because the parameter is final. It ignores the
    // clicked view p0 and simply forwards to the activity method.
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onCancel();
        }
      });
    view = finder.findById(source, 2131296492);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131296492"
          + "' for field 'mNew' and method 'createNew' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mNew = (android.widget.ImageView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.createNew();
        }
      });
    view = finder.findById(source, 2131296498);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131296498"
          + "' for field 'mList' was not found. If this view is optional add '@Optional' annotation.");
    }
    // The main list and the search list are both cast to WPListView, so either id must resolve to
    // that widget class in the layout.
    target.mList = (com.vellefen.plus.ui.widget.WPListView) view;
    view = finder.findById(source, 2131296497);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131296497"
          + "' for field 'mSwipeRefreshLayout' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mSwipeRefreshLayout = (com.vellefen.core.baseUi.swipRefresh.SwipeRefreshLayout) view;
    view = finder.findById(source, 2131296494);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131296494"
          + "' for field 'mInput' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mInput = (android.widget.EditText) view;
    view = finder.findById(source, 2131296496);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131296496"
          + "' for field 'mSearchList' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mSearchList = (com.vellefen.plus.ui.widget.WPListView) view;
    view = finder.findById(source, 2131296495);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131296495"
          + "' for field 'mSearchSwipeRefreshLayout' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mSearchSwipeRefreshLayout = (com.vellefen.core.baseUi.swipRefresh.SwipeRefreshLayout) view;
  }

  /**
   * Clears every field that inject assigns, so the activity no longer refers to the views. The
   * listeners set on those views are not removed here.
   */
  public static void reset(UserBoardActivity target) {
    target.mContainer = null;
    target.mCancel = null;
    target.mNew = null;
    target.mList = null;
    target.mSwipeRefreshLayout = null;
    target.mInput = null;
    target.mSearchList = null;
    target.mSearchSwipeRefreshLayout = null;
  }
}
