/*
 * Binds the five child views of a direct message row to the fields of DirectMessageView, and can
 * unbind them again. inject looks up each id through the finder in a fixed order, casts the result
 * and stores it on the target. It stops at the first missing id with an IllegalStateException, so
 * fields assigned before that point keep their views. reset nulls the same five fields, so the row
 * stops holding references to its children.
 */
package com.vellefen.plus.ui.itemView;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.vellefen.plus.R;

public class DirectMessageView$$ViewInjector {
  /**
   * Every id here is required. A layout that lacks one fails here rather than leaving a null field
   * for bindTo to dereference later.
   */
  public static void inject(ButterKnife.Finder finder, final DirectMessageView target, Object source) {
    View view;
    view = finder.findById(source, R.id.avatar_image);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296597' for field 'mAvatarImage' was not found. If this view is optional add '@Optional' annotation.");
    }
    // The cast throws ClassCastException if the layout puts a different view type under this id.
    target.mAvatarImage = (ImageView) view;
    view = finder.findById(source, R.id.name);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296598' for field 'mName' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mName = (TextView) view;
    view = finder.findById(source, R.id.content);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296378' for field 'mContent' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mContent = (TextView) view;
    view = finder.findById(source, R.id.time);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296678' for field 'mTime' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mTime = (TextView) view;
    view = finder.findById(source, R.id.message_point);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296679' for field 'mDMTip' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mDMTip = (ImageView) view;
  }

  /**
   * This clears exactly the fields that inject sets, and nothing else on the target.
   */
  public static void reset(DirectMessageView target) {
    target.mAvatarImage = null;
    target.mName = null;
    target.mContent = null;
    target.mTime = null;
    target.mDMTip = null;
  }
}
