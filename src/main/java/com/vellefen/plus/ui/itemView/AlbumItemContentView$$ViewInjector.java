/*
 * Binds the image view of an AlbumItemContentView to mImage, throwing IllegalStateException if its
 * id is absent, and reset sets mImage back to null.
 */
package com.vellefen.plus.ui.itemView;

import android.view.View;

import butterknife.ButterKnife;

public class AlbumItemContentView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final AlbumItemContentView target, Object source) {
    View view;
    view = finder.findById(source, 2131296672);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296672' for field 'mImage' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mImage = (android.widget.ImageView) view;
  }

  public static void reset(AlbumItemContentView target) {
    target.mImage = null;
  }
}
