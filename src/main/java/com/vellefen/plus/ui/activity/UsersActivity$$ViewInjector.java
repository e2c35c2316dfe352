/*
 * Binds the user-list screen's views to the fields of UsersActivity and wires its back button.
 * inject resolves each id through the ButterKnife Finder on the given source and throws
 * IllegalStateException when one is missing. Otherwise it casts and stores each view, and the back
 * view also gets a listener that calls backOnClick. reset clears the four fields afterward.
 */
package com.vellefen.plus.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.vellefen.core.baseUi.swipRefresh.SwipeRefreshLayout;
import com.vellefen.plus.R;
import com.vellefen.plus.ui.widget.WPListView;

public class UsersActivity$$ViewInjector {
  /**
   * Lookups stop at the first missing view, so views found earlier stay assigned when the
   * exception is thrown.
   */
  public static void inject(ButterKnife.Finder finder, final UsersActivity target, Object source) {
    View view;
    view = finder.findById(source, R.id.list_view);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296338' for field 'mListView' was not found. If this view is optional add '@Optional' annotation.");
    }
    // The cast throws ClassCastException if the layout holds a different widget type under this
    // id.
    target.mListView = (WPListView) view;
    view = finder.findById(source, R.id.swip);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296351' for field 'mSwipLayout' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mSwipLayout = (SwipeRefreshLayout) view;
    view = finder.findById(source, R.id.title_name);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296352' for field 'mTitleName' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mTitleName = (TextView) view;
    view = finder.findById(source, R.id.back);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296340' for field 'mBack' and method 'backOnClick' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mBack = (ImageView) view;
    // The listener calls the final target directly on every click.
    view.setOnClickListener(
      new View.OnClickListener() {
        public void onClick(View p0) {
          target.backOnClick();
        }
      });
  }

  /**
   * Only the field references are cleared; the back button keeps its click listener.
   */
  public static void reset(UsersActivity target) {
    target.mListView = null;
    target.mSwipLayout = null;
    target.mTitleName = null;
    target.mBack = null;
  }
}
