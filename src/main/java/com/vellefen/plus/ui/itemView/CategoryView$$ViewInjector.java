/*
 * Binds a CategoryView's cover image, avatar image and name text to imageView, imageView_avatar
 * and title, and reset sets all three back to null.
 */
package com.vellefen.plus.ui.itemView;

import android.view.View;

import butterknife.ButterKnife;

public class CategoryView$$ViewInjector {
  /**
   * Lookups run in field order; the first missing id throws IllegalStateException naming that
   * field, and fields found before it stay assigned.
   */
  public static void inject(ButterKnife.Finder finder, final CategoryView target, Object source) {
    View view;
    view = finder.findById(source, 2131296307);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296307' for field 'imageView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.imageView = (android.widget.ImageView) view;
    view = finder.findById(source, 2131296673);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296673' for field 'imageView_avatar' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.imageView_avatar = (android.widget.ImageView) view;
    view = finder.findById(source, 2131296598);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296598' for field 'title' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.title = (android.widget.TextView) view;
  }

  public static void reset(CategoryView target) {
    target.imageView = null;
    target.imageView_avatar = null;
    target.title = null;
  }
}
