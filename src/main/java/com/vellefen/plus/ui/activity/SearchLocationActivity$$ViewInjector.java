/*
 * Binds the search-location screen's views onto a SearchLocationActivity. inject looks up each id
 * in source through the finder, assigns the typed fields and attaches click listeners that call
 * back into the activity, and reset clears those fields. The fields stay null until inject has
 * run, so it must come before any code that touches them.
 */
package com.vellefen.plus.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.vellefen.plus.R;
import com.vellefen.plus.ui.widget.WPListView;

public class SearchLocationActivity$$ViewInjector {
  /**
   * Each lookup throws IllegalStateException when its view is absent, so a layout missing any of
   * the five ids fails here at injection rather than later with a null field. The cast after each
   * check throws ClassCastException if the view has another type.
   */
  public static void inject(ButterKnife.Finder finder, final SearchLocationActivity target, Object source) {
    View view;
    view = finder.findById(source, R.id.search_location_cancel);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296447' for field 'mCancel' and method 'clickOnCancel' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mCancel = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0) {
          target.clickOnCancel();
        }
      });
    view = finder.findById(source, R.id.search_location_input);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296449' for field 'mInput' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mInput = (EditText) view;
    view = finder.findById(source, R.id.search_location_list);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296452' for field 'mList' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mList = (WPListView) view;
    view = finder.findById(source, R.id.search_location_none_btn);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296451' for field 'mNoneBtn' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mNoneBtn = (ImageView) view;
    // This view is given a click listener but is stored in no field, which is why reset has
    // nothing to clear for it.
    view = finder.findById(source, R.id.search_location_none);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296450' for method 'noneLocation' was not found. If this view is optional add '@Optional' annotation.");
    }
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0) {
          target.noneLocation();
        }
      });
  }

  /**
   * Nulls the four fields that inject set; the listeners attached to the views are left in place.
   */
  public static void reset(SearchLocationActivity target) {
    target.mCancel = null;
    target.mInput = null;
    target.mList = null;
    target.mNoneBtn = null;
  }
}
