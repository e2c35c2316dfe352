/*
 * Binds the cover image and title text of a topic tile to TopicView. Each lookup throws
 * IllegalStateException on a missing id, and reset nulls both fields.
 */
package com.vellefen.plus.ui.itemView;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.vellefen.plus.R;

public class TopicView$$ViewInjector {
  /**
   * The image is found before the title, and a failure on the image stops the title lookup.
   */
  public static void inject(ButterKnife.Finder finder, TopicView target, Object source) {
    View view;
    view = finder.findById(source, R.id.image);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296307' for field 'imageView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.imageView = (ImageView) view;
    view = finder.findById(source, R.id.title);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296311' for field 'title' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.title = (TextView) view;
  }

  /**
   * Only the two view fields are cleared; the view's topic stays as it was.
   */
  public static void reset(TopicView target) {
    target.imageView = null;
    target.title = null;
  }
}
