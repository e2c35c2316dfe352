/*
 * Binds the name and info text views of a BoardSearchView to mName and mInfo, and reset nulls
 * both.
 */
package com.vellefen.plus.ui.itemView;

import android.view.View;

import butterknife.ButterKnife;

public class BoardSearchView$$ViewInjector {
  /**
   * Looks up the ids in order and throws IllegalStateException naming the field at the first
   * missing one, so a missing info view leaves mName already set.
   */
  public static void inject(ButterKnife.Finder finder, final BoardSearchView target, Object source) {
    View view;
    view = finder.findById(source, 2131296756);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296756' for field 'mName' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mName = (android.widget.TextView) view;
    view = finder.findById(source, 2131296757);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296757' for field 'mInfo' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mInfo = (android.widget.TextView) view;
  }

  public static void reset(BoardSearchView target) {
    target.mName = null;
    target.mInfo = null;
  }
}
