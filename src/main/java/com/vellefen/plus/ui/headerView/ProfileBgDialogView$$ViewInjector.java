/*
 * Connects a ProfileBgDialogView to its layout. inject finds the camera, album and cancel labels
 * by id and stores them in the matching fields, and reset clears them. A missing id throws an
 * IllegalStateException naming the field. No listeners are set here, so clicks do nothing until
 * the view's own setters supply them.
 */
package com.vellefen.plus.ui.headerView;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.vellefen.plus.R;

public class ProfileBgDialogView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, ProfileBgDialogView target, Object source) {
    View view;
    // camera_function and photo_album_function are also bound by PhotoDialogView, so both dialog
    // layouts must define these ids.
    view = finder.findById(source, R.id.camera_function);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296794' for field 'mCamera' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mCamera = (TextView) view;
    view = finder.findById(source, R.id.photo_album_function);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296796' for field 'mAlbum' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mAlbum = (TextView) view;
    view = finder.findById(source, R.id.photo_album_cancel);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296816' for field 'mCancel' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mCancel = (TextView) view;
  }

  public static void reset(ProfileBgDialogView target) {
    target.mCamera = null;
    target.mAlbum = null;
    target.mCancel = null;
  }
}
