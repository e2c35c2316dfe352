/*
 * Binds the row container and the large content frame of a WPHotNotesView, failing with an
 * IllegalStateException when either id is missing in source; reset nulls both fields.
 */
package com.vellefen.plus.ui.itemView;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.vellefen.plus.R;

public class WPHotNotesView$$ViewInjector {
  /**
   * lineView is looked up before contentView, so a missing row leaves both unset while a missing
   * frame leaves lineView set.
   */
  public static void inject(ButterKnife.Finder finder, WPHotNotesView target, Object source) {
    View view;
    view = finder.findById(source, R.id.line_view);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296704' for field 'lineView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.lineView = (LinearLayout) view;
    view = finder.findById(source, R.id.content1);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296703' for field 'contentView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.contentView = (FrameLayout) view;
  }

  public static void reset(WPHotNotesView target) {
    target.lineView = null;
    target.contentView = null;
  }
}
