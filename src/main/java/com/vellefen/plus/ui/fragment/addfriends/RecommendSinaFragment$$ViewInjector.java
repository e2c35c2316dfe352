/*
 * Wires the two views a RecommendSinaFragment needs from its inflated layout. inject finds the
 * swipe-refresh layout and the list view by id, throws IllegalStateException if either is absent,
 * and casts each into the fragment's field. reset clears both fields to null, so the fragment
 * holds no views after its view is gone.
 */
package com.vellefen.plus.ui.fragment.addfriends;

import android.view.View;

import butterknife.ButterKnife;

import com.vellefen.core.baseUi.swipRefresh.SwipeRefreshLayout;
import com.vellefen.plus.R;
import com.vellefen.plus.ui.widget.WPListView;

public class RecommendSinaFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.vellefen.plus.ui.fragment.addfriends.RecommendSinaFragment target, Object source) {
    View view;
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

  public static void reset(com.vellefen.plus.ui.fragment.addfriends.RecommendSinaFragment target) {
    target.mSwip = null;
    target.mListView = null;
  }
}
