/*
 * Binds the refresh layout and then the list of TopicFragment's layout to its fields. inject finds
 * each view by resource id in the given source and throws an IllegalStateException naming the
 * field if one is missing. reset nulls both fields so the fragment drops its view references.
 */
package com.vellefen.plus.ui.fragment.discover;

import android.view.View;

import butterknife.ButterKnife;

import com.vellefen.core.baseUi.swipRefresh.SwipeRefreshLayout;
import com.vellefen.plus.R;
import com.vellefen.plus.ui.widget.WPListView;

public class TopicFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.vellefen.plus.ui.fragment.discover.TopicFragment target, Object source) {
    View view;
    view = finder.findById(source, R.id.swip);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296351' for field 'mSwip' was not found. If this view is optional add '@Optional' annotation.");
    }
    // The cast assumes the view under this id is a SwipeRefreshLayout; a view of another type
    // throws ClassCastException.
    target.mSwip = (SwipeRefreshLayout) view;
    
    view = finder.findById(source, R.id.list_view);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296338' for field 'mListView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mListView = (WPListView) view;
  }

  public static void reset(com.vellefen.plus.ui.fragment.discover.TopicFragment target) {
    target.mSwip = null;
    target.mListView = null;
  }
}
