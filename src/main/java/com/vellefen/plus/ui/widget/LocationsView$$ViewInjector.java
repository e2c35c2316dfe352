/*
 * Binds the R.id.locations view found in source to the target's mLocations field and throws
 * IllegalStateException if no such view exists. reset sets the field back to null.
 */
package com.vellefen.plus.ui.widget;

import android.view.View;

import butterknife.ButterKnife;

import com.vellefen.plus.R;

public class LocationsView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.vellefen.plus.ui.widget.LocationsView target, Object source) {
    View view;
    view = finder.findById(source, R.id.locations);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296859' for field 'mLocations' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mLocations = (com.vellefen.plus.ui.widget.AutoWrapTagLayout) view;
  }

  public static void reset(com.vellefen.plus.ui.widget.LocationsView target) {
    target.mLocations = null;
  }
}
