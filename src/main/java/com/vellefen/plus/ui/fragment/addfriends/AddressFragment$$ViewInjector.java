/*
 * Binds the pull-to-refresh layout and the list of AddressFragment from a source: inject finds
 * each id through the ButterKnife Finder, throws IllegalStateException if one is missing and casts
 * the view into its field, and reset sets both fields back to null.
 */
package com.vellefen.plus.ui.fragment.addfriends;

import android.view.View;

import butterknife.ButterKnife;

import com.vellefen.core.baseUi.swipRefresh.SwipeRefreshLayout;
import com.vellefen.plus.R;
import com.vellefen.plus.ui.widget.WPListView;

public class AddressFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final AddressFragment target, Object source) {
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

  /**
   * After reset, code touching mSwip or mListView sees null until inject runs again.
   */
  public static void reset(AddressFragment target) {
    target.mSwip = null;
    target.mListView = null;
  }
}
