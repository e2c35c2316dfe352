/*
 * Binds and unbinds the two views a BoardFragment needs. inject finds swip and list_view on the
 * source through the Finder, throws IllegalStateException if either is absent, and casts both to
 * their field types. reset nulls both fields.
 */
package com.vellefen.plus.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.vellefen.plus.R;

public class BoardFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.vellefen.plus.ui.fragment.BoardFragment target, Object source) {
    View view;
    view = finder.findById(source, R.id.swip);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" +
          "2131296351" + "' for field 'mSwip' was not found. If this view is optional add '@Optional' annotation.");
    }
    // The view must be an instance of the core package's SwipeRefreshLayout, or the cast throws
    // ClassCastException.
    target.mSwip = (com.vellefen.core.baseUi.swipRefresh.SwipeRefreshLayout) view;
    view = finder.findById(source, R.id.list_view);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" +
          "2131296338" + "' for field 'mListView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mListView = (com.vellefen.plus.ui.widget.WPListView) view;
  }

  public static void reset(com.vellefen.plus.ui.fragment.BoardFragment target) {
    target.mSwip = null;
    target.mListView = null;
  }
}
