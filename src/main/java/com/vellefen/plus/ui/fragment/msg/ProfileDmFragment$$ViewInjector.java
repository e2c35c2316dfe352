package com.vellefen.plus.ui.fragment.msg;

import android.view.View;

import butterknife.ButterKnife;

import com.vellefen.core.baseUi.swipRefresh.SwipeRefreshLayout;
import com.vellefen.plus.R;
import com.vellefen.plus.ui.widget.WPListView;

public class ProfileDmFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ProfileDmFragment target, Object source) {
    View view;
    view = finder.findById(source, R.id.list_view);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.list_view
          + "' for field 'mListView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mListView = (WPListView) view;
    view = finder.findById(source, R.id.swip);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.swip
          + "' for field 'mSwipeRefreshLayout' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mSwipeRefreshLayout = (SwipeRefreshLayout) view;
  }

  public static void reset(ProfileDmFragment target) {
    target.mListView = null;
    target.mSwipeRefreshLayout = null;
  }
}
