/*
 * Binds ToastView's icon and text views by resource id, and clears them again. inject throws
 * IllegalStateException naming the id and field when either view is missing from source. reset
 * sets both fields back to null.
 */
package com.vellefen.plus.ui.popwin;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.vellefen.plus.R;

public class ToastView$$ViewInjector {
  /**
   * The icon is looked up first; if it is missing, mTextView is never assigned.
   */
  public static void inject(ButterKnife.Finder finder, final ToastView target, Object source) {
    View view;
    view = finder.findById(source, R.id.toast_icon);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.toast_icon + "' for field 'mIcon' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mIcon = (ImageView)view;
    view = finder.findById(source, R.id.toast_text);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.toast_text + "' for field 'mTextView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mTextView = (TextView)view;
  }

  public static void reset(ToastView target) {
    target.mIcon = null;
    target.mTextView = null;
  }
}
