/*
 * Binds the seven child views of a WPNoticeFootView to its fields and clears them again. inject
 * looks up each id through the ButterKnife Finder on the given source. It throws
 * IllegalStateException as soon as any view is absent, and otherwise casts each view to its
 * field's widget type. reset nulls the same seven fields, so the target no longer holds those
 * views.
 */
package com.vellefen.plus.ui.footView;

import android.view.View;

import butterknife.ButterKnife;

import com.vellefen.plus.R;

public class WPNoticeFootView$$ViewInjector {
  /**
   * Lookups run one after another, so when a later view is missing the exception comes after
   * earlier fields were already assigned, leaving the target partly bound.
   */
  public static void inject(ButterKnife.Finder finder, final com.vellefen.plus.ui.footView.WPNoticeFootView target, Object source) {
    View view;
    view = finder.findById(source, R.id.notice_icon);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" +
          "2131296575" + "' for field 'mImageView' was not found. If this view is optional add '@Optional' annotation.");
    }
    // The cast throws ClassCastException if the view found under this id is not an ImageView; the
    // other typed fields below carry the same requirement for their own types.
    target.mImageView = (android.widget.ImageView) view;
    view = finder.findById(source, R.id.msg_line_1);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" +
          "2131296576" + "' for field 'mMsgLine1' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mMsgLine1 = (android.widget.TextView) view;
    view = finder.findById(source, R.id.msg_line_2);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" +
          "2131296577" + "' for field 'mMsgLine2' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mMsgLine2 = (android.widget.TextView) view;
    view = finder.findById(source, R.id.loading);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" +
          "2131296580" + "' for field 'mLoadingBar' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mLoadingBar = (android.widget.ProgressBar) view;
    view = finder.findById(source, R.id.action_btn);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" +
          "2131296578" + "' for field 'mActionButton' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mActionButton = (android.widget.TextView) view;
    // header_blank and footer_blank are stored as plain View, so any view type is accepted for
    // them and no cast is made.
    view = finder.findById(source, R.id.header_blank);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" +
          "2131296574" + "' for field 'mHeaderBlank' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mHeaderBlank = view;
    view = finder.findById(source, R.id.footer_blank);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" +
          "2131296579" + "' for field 'mFootBlank' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mFootBlank = view;
  }

  /**
   * Clears exactly the fields inject assigns and touches only the target object, not the views
   * themselves.
   */
  public static void reset(com.vellefen.plus.ui.footView.WPNoticeFootView target) {
    target.mImageView = null;
    target.mMsgLine1 = null;
    target.mMsgLine2 = null;
    target.mLoadingBar = null;
    target.mActionButton = null;
    target.mHeaderBlank = null;
    target.mFootBlank = null;
  }
}
