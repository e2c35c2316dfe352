/*
 * Binds the six views that ProfileMsgFragment reads from its layout. inject looks up each id in
 * source through the ButterKnife finder. If a lookup returns null it throws an
 * IllegalStateException naming the field; otherwise it casts the view and stores it in the
 * fragment's public field. reset sets the same six fields back to null.
 */
package com.vellefen.plus.ui.fragment.msg;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.vellefen.core.baseUi.swipRefresh.SwipeRefreshLayout;
import com.vellefen.plus.R;
import com.vellefen.plus.ui.widget.WPListView;

public class ProfileMsgFragment$$ViewInjector {
  /**
   * Fields are filled one after another, so if a later id is missing, the earlier fields are
   * already set when the exception is thrown. A field is never assigned null here, because the
   * check comes before each assignment. If the layout holds a different view type under an id, the
   * cast throws ClassCastException.
   */
  public static void inject(ButterKnife.Finder finder, final ProfileMsgFragment target, Object source) {
    View view;
    view = finder.findById(source, R.id.message_all_list_view);
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
          + "2131296592" + "' for field 'mAllWPListView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mAllWPListView = (WPListView) view;
    view = finder.findById(source, R.id.message_at_list_view);
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
          + "2131296619" + "' for field 'mAtmeWPListView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mAtmeWPListView = (WPListView) view;
    view = finder.findById(source, R.id.message_all_swipe_layout);
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
          + "2131296617" + "' for field 'mSwipeRefreshLayout' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mSwipeRefreshLayout = (SwipeRefreshLayout) view;
    view = finder.findById(source, R.id.message_at_swipe_layout);
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
          + "2131296618" + "' for field 'mAtSwipeRefreshLayout' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mAtSwipeRefreshLayout = (SwipeRefreshLayout) view;
    view = finder.findById(source, R.id.message_all_tab);
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
          + "2131296615" + "' for field 'mAllMsgTab' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mAllMsgTab = (TextView) view;
    view = finder.findById(source, R.id.message_atme_tab);
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
          + "2131296616" + "' for field 'mATMeMsgTab' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mATMeMsgTab = (TextView) view;
  }

  /**
   * Drops the fragment's references to all six views. Nothing is looked up, so no finder or source
   * is needed.
   */
  public static void reset(ProfileMsgFragment target) {
    target.mAllWPListView = null;
    target.mAtmeWPListView = null;
    target.mSwipeRefreshLayout = null;
    target.mAtSwipeRefreshLayout = null;
    target.mAllMsgTab = null;
    target.mATMeMsgTab = null;
  }
}
