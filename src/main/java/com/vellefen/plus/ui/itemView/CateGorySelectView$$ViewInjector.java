/*
 * Binds the category name text and check image of a CateGorySelectView to its fields, throwing
 * IllegalStateException naming the field when either id is missing; reset nulls both.
 */
package com.vellefen.plus.ui.itemView;

import android.view.View;

import butterknife.ButterKnife;

public class CateGorySelectView$$ViewInjector {
  /**
   * The name field is assigned before the checkbox lookup, so a missing checkbox still leaves
   * categroyName set.
   */
  public static void inject(ButterKnife.Finder finder, final CateGorySelectView target, Object source) {
    View view;
    view = finder.findById(source, 2131296674);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296674' for field 'categroyName' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.categroyName = (android.widget.TextView) view;
    view = finder.findById(source, 2131296675);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296675' for field 'categoryCheckbox' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.categoryCheckbox = (android.widget.ImageView) view;
  }

  public static void reset(CateGorySelectView target) {
    target.categroyName = null;
    target.categoryCheckbox = null;
  }
}
