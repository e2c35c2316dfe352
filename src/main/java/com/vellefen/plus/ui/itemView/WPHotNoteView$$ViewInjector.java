/*
 * Binds the avatar, image, title and like-count views of a WPHotNoteView and clears them on reset.
 * Each id is looked up in source, a missing one aborts with an IllegalStateException, and the
 * found view is cast into the target's field.
 */
package com.vellefen.plus.ui.itemView;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.vellefen.plus.R;

public class WPHotNoteView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final WPHotNoteView target, Object source) {
    View view;
    view = finder.findById(source, R.id.avatar_image);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296597' for field 'mAvatarView' and method 'openUser' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mAvatarView = (ImageView) view;
    // Besides storing the avatar, inject wires its click to target.openUser, so the listener
    // exists as soon as injection completes. reset clears the fields but leaves this listener on
    // the view.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.openUser();
        }
      });
    view = finder.findById(source, R.id.image);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296307' for field 'mImageView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mImageView = (ImageView) view;
    view = finder.findById(source, R.id.user_name);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296500' for field 'mTitle' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mTitle = (TextView) view;
    view = finder.findById(source, R.id.like_count);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296702' for field 'mLikeCount' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mLikeCount = (TextView) view;
  }

  public static void reset(WPHotNoteView target) {
    target.mAvatarView = null;
    target.mImageView = null;
    target.mTitle = null;
    target.mLikeCount = null;
  }
}
