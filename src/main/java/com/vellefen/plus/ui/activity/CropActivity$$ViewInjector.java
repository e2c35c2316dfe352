/*
 * Binds CropActivity's views and clicks. inject looks up each view by id in source through the
 * finder. It stores the image cropper and the grid in the target's fields, and wires two clicks to
 * the target's back and ok methods. reset clears the two fields again.
 */
package com.vellefen.plus.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

public class CropActivity$$ViewInjector {
  /**
   * Each lookup is required. A missing view stops binding with IllegalStateException, so views
   * found before it stay bound and later ones are not bound.
   */
  public static void inject(final ButterKnife.Finder finder, final com.vellefen.plus.ui.activity.CropActivity target, Object source) {
    View view;
    view = finder.findById(source, 2131296360);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296360' for field 'cropImageView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.cropImageView = (com.edmodo.cropper.CropImageView) view;
    view = finder.findById(source, 2131296363);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296363' for field 'mCutTypeGrid' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mCutTypeGrid = (android.widget.GridView) view;
    view = finder.findById(source, 2131296364);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296364' for method 'back' was not found. If this view is optional add '@Optional' annotation.");
    }
    // The anonymous listener holds target, so each click calls back on that same activity instance
    // for as long as the listener stays set.
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.back();
        }
      }
    );
    view = finder.findById(source, 2131296365);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296365' for method 'ok' was not found. If this view is optional add '@Optional' annotation.");
    }
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.ok();
        }
      }
    );
  }

  /**
   * Only the two fields are cleared. The click listeners set in inject stay on their views.
   */
  public static void reset(com.vellefen.plus.ui.activity.CropActivity target) {
    target.cropImageView = null;
    target.mCutTypeGrid = null;
  }
}
