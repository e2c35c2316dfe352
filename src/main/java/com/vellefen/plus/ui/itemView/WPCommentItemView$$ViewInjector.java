/*
 * Binds the four views of a comment row into a WPCommentItemView and clears them again. inject
 * looks up each id in source through the finder. It stops with an IllegalStateException as soon as
 * one is missing, and otherwise casts the view and stores it in the target's field. reset sets the
 * same four fields back to null.
 */
package com.vellefen.plus.ui.itemView;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.vellefen.plus.R;

public class WPCommentItemView$$ViewInjector {
  /**
   * Lookups run in field order, so a missing view leaves the fields before it already set and the
   * ones after it untouched.
   */
  public static void inject(ButterKnife.Finder finder, final WPCommentItemView target, Object source) {
    View view;
    view = finder.findById(source, R.id.item_comment_avatar);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296708' for field 'mAvatar' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mAvatar = (ImageView) view;
    view = finder.findById(source, R.id.item_comment_user_name);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296709' for field 'mUserName' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mUserName = (TextView) view;
    view = finder.findById(source, R.id.item_comment_content);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296710' for field 'mContent' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mContent = (TextView) view;
    view = finder.findById(source, R.id.item_comment_time);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296711' for field 'mTime' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mTime = (TextView) view;
  }

  public static void reset(WPCommentItemView target) {
    target.mAvatar = null;
    target.mUserName = null;
    target.mContent = null;
    target.mTime = null;
  }
}
