/*
 * Assigns ActivityAlbumDetail's grid and title views to its fields and connects the back and close
 * views to backClick and close. inject finds every id through the Finder and throws
 * IllegalStateException if one is missing. reset later nulls the two fields.
 */
package com.vellefen.plus.ui.activity.album;

import android.view.View;

import butterknife.ButterKnife;

import com.vellefen.plus.R;

public class ActivityAlbumDetail$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ActivityAlbumDetail target, Object source) {
    View view;
    view = finder.findById(source, R.id.grid_view);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296342' for field 'mGridView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mGridView = (android.widget.GridView) view;
    view = finder.findById(source, R.id.title);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296311' for field 'mTitle' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mTitle = (android.widget.TextView) view;
    // The back view is needed only for its click handler. It is not stored in any field, so reset
    // has nothing to clear for it.
    view = finder.findById(source, R.id.back);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296340' for method 'backClick' was not found. If this view is optional add '@Optional' annotation.");
    }
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(android.view.View p0) {
          target.backClick();
        }
      });
    view = finder.findById(source, R.id.album_detail_close);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296341' for method 'close' was not found. If this view is optional add '@Optional' annotation.");
    }
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(android.view.View p0) {
          target.close();
        }
      });
  }

  /**
   * Clears only mGridView and mTitle, the two fields that inject assigns. The click listeners stay
   * on their views.
   */
  public static void reset(ActivityAlbumDetail target) {
    target.mGridView = null;
    target.mTitle = null;
  }
}
