/*
 * Connects a PhotoDialogView to its layout. inject finds the avatar image, the camera, album and
 * finish labels, and the photo_sp_1 and photo_sp_2 labels by id, and stores each in the matching
 * field. No click listeners are set here; the view attaches camera and album listeners through its
 * own setters. A missing id throws an IllegalStateException naming the field, and reset nulls all
 * six fields.
 */
package com.vellefen.plus.ui.headerView;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.vellefen.plus.R;

public class PhotoDialogView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, PhotoDialogView target, Object source) {
    View view;
    // Lookups run in field declaration order, and the first missing view stops the rest from being
    // bound.
    view = finder.findById(source, R.id.mine_photo);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296791' for field 'mAvatar' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mAvatar = (ImageView) view;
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
    view = finder.findById(source, R.id.finish_change);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296792' for field 'mFinish' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mFinish = (TextView) view;
    view = finder.findById(source, R.id.photo_sp_1);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296793' for field 'mSp_1' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mSp_1 = (TextView) view;
    view = finder.findById(source, R.id.photo_sp_2);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296795' for field 'mSp_2' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mSp_2 = (TextView) view;
  }

  /**
   * After reset, the view's setters and hidebottom would dereference these null fields, so they
   * must not be called again without a new inject.
   */
  public static void reset(PhotoDialogView target) {
    target.mAvatar = null;
    target.mCamera = null;
    target.mAlbum = null;
    target.mFinish = null;
    target.mSp_1 = null;
    target.mSp_2 = null;
  }
}
