/*
 * Binds the grid picture, avatar and video-icon views into a WPNoteGridItemView, aborting with an
 * IllegalStateException when any id is missing in source, and nulls the three fields in reset.
 */
package com.vellefen.plus.ui.itemView;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.vellefen.plus.R;

public class WPNoteGridItemView$$ViewInjector {
  /**
   * The avatar must be found because WPNotesView attaches each cell's click handler to it through
   * getmAvatarView, so a layout without it fails here rather than later.
   */
  public static void inject(ButterKnife.Finder finder, WPNoteGridItemView target, Object source) {
    View view;
    view = finder.findById(source, R.id.image_grid);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296721' for field 'mImageView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mImageView = (ImageView) view;
    view = finder.findById(source, R.id.image_avatar);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296673' for field 'mAvatarView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mAvatarView = (ImageView) view;
    view = finder.findById(source, R.id.video_icon);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296722' for field 'mVideoView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mVideoView = (ImageView) view;
  }

  public static void reset(WPNoteGridItemView target) {
    target.mImageView = null;
    target.mAvatarView = null;
    target.mVideoView = null;
  }
}
