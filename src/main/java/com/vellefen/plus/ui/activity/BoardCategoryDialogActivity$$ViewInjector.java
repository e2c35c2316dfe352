/*
 * Binds BoardCategoryDialogActivity's list, title and separator views into its fields, and sets
 * click listeners on the back and pass views that call clickOnBack and clickOnPass. Each lookup
 * throws IllegalStateException naming the id when its view is missing, and reset nulls the three
 * fields.
 */
package com.vellefen.plus.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.vellefen.plus.R;
import com.vellefen.plus.ui.widget.WPListView;

public class BoardCategoryDialogActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final BoardCategoryDialogActivity target, Object source) {
    View view;
    view = finder.findById(source, R.id.board_selected_list);
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
          + R.id.board_selected_list
          + "' for field 'mCategoryList' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mCategoryList = (WPListView) view;
    view = finder.findById(source, R.id.board_selected_title);
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
          + R.id.board_selected_title
          + "' for field 'mTitle' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mTitle = (TextView) view;
    view = finder.findById(source, R.id.board_create_sp);
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
          + R.id.board_create_sp
          + "' for field 'mSpLine' was not found. If this view is optional add '@Optional' annotation.");
    }
    // Assigned without a cast, since the field's type is View.
    target.mSpLine = view;
    // The back and pass views are looked up only to attach listeners; no field keeps them, so
    // reset has nothing to clear for them.
    view = finder.findById(source, R.id.board_selected_back);
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
          + R.id.board_selected_back
          + "' for method 'clickOnBack' was not found. If this view is optional add '@Optional' annotation.");
    }
    // Clicks call clickOnBack on the captured target, which sets RESULT_CANCELED and finishes.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.clickOnBack();
        }
      });
    view = finder.findById(source, R.id.board_selected_pass);
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
          + R.id.board_selected_pass
          + "' for method 'clickOnPass' was not found. If this view is optional add '@Optional' annotation.");
    }
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.clickOnPass();
        }
      });
  }

  /**
   * Only the three stored fields are cleared; the listeners set in inject stay on their views.
   */
  public static void reset(BoardCategoryDialogActivity target) {
    target.mCategoryList = null;
    target.mTitle = null;
    target.mSpLine = null;
  }
}
