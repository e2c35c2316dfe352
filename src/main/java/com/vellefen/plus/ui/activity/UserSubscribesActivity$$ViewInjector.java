/*
 * Binds the subscription screen's views to the fields and click handlers of
 * UserSubscribesActivity. inject looks up each id through the ButterKnife Finder on the given
 * source. If a view is missing it throws IllegalStateException; otherwise it casts the view,
 * stores it and attaches listeners that call the activity's edit, confirm-edit and cancel methods.
 * reset later clears the four stored view fields.
 */
package com.vellefen.plus.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.vellefen.core.baseUi.swipRefresh.SwipeRefreshLayout;
import com.vellefen.plus.R;
import com.vellefen.plus.ui.widget.WPListView;

public class UserSubscribesActivity$$ViewInjector {
  /**
   * Lookups run in a fixed order and stop at the first missing view, so fields assigned before
   * that point stay set when the exception is thrown.
   */
  public static void inject(ButterKnife.Finder finder, final UserSubscribesActivity target, Object source) {
    View view;
    view = finder.findById(source, R.id.user_subscribe_edit);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296503' for field 'mEdit' and method 'clickOnEdit' was not found. If this view is optional add '@Optional' annotation.");
    }
    // The cast throws ClassCastException if the layout puts a different widget type under this id.
    target.mEdit = (TextView) view;
    // The listener holds the final target, so each click goes straight to the activity method and
    // not through the view.
    view.setOnClickListener(
      new View.OnClickListener() {
        public void onClick(View p0) {
          target.clickOnEdit();
        }
      });
    view = finder.findById(source, R.id.user_subscribe_edit_ok);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296504' for field 'mEditOk' and method 'clickOnEditOK' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mEditOk = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        public void onClick(View p0) {
          target.clickOnEditOK();
        }
      });
    view = finder.findById(source, R.id.user_subscribe_list);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296506' for field 'mList' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mList = (WPListView) view;
    view = finder.findById(source, R.id.user_subscribe_swip);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296505' for field 'mSwipeRefreshLayout' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mSwipeRefreshLayout = (SwipeRefreshLayout) view;
    // The cancel view only gets a listener and is never stored in a field, which is why reset does
    // not touch it.
    view = finder.findById(source, R.id.user_subscribe_cancel);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296502' for method 'clickOnCancel' was not found. If this view is optional add '@Optional' annotation.");
    }
    view.setOnClickListener(
      new View.OnClickListener() {
        public void onClick(View p0) {
          target.clickOnCancel();
        }
      });
  }

  /**
   * Only the field references are cleared here; the click listeners attached in inject stay on the
   * views.
   */
  public static void reset(UserSubscribesActivity target) {
    target.mEdit = null;
    target.mEditOk = null;
    target.mList = null;
    target.mSwipeRefreshLayout = null;
  }
}
