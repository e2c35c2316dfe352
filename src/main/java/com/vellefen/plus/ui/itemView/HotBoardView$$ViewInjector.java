/*
 * Binds the ten child views of a board card to the public fields of HotBoardView and wires the
 * avatar image's click to the view's openUserProfile. Lookups run in a fixed order, and each one
 * must succeed before the next. A missing id throws IllegalStateException, and views already found
 * stay assigned. reset nulls every field again. It does not remove the click listener, which is
 * still attached to the avatar view.
 */
package com.vellefen.plus.ui.itemView;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.vellefen.plus.R;

public class HotBoardView$$ViewInjector {
  /**
   * target is final because the anonymous click listener captures it.
   */
  public static void inject(ButterKnife.Finder finder, final HotBoardView target, Object source) {
    View view;
    view = finder.findById(source, R.id.image);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296307' for field 'mImageView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mImageView = (ImageView) view;
    view = finder.findById(source, R.id.image_avatar);
    // The message names both the field and the method because this one view feeds both of them.
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296673' for field 'mAvatarView' and method 'openUserProfile' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mAvatarView = (ImageView) view;
    // The listener is attached right after the field is set, so a tap calls openUserProfile on the
    // target. That method reads the target's board, which is only set by bindView.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View p0) {
          target.openUserProfile();
        }
      });
    view = finder.findById(source, R.id.bottom_sep_line);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296701' for field 'mSepLine' was not found. If this view is optional add '@Optional' annotation.");
    }
    // The separator is cast to LinearLayout. A layout that uses another view type under this id
    // fails here with ClassCastException.
    target.mSepLine = (LinearLayout) view;
    view = finder.findById(source, R.id.name);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296598' for field 'mTitleText' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mTitleText = (TextView) view;
    view = finder.findById(source, R.id.count);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296641' for field 'mCountText' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mCountText = (TextView) view;
    view = finder.findById(source, R.id.mask_view);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296696' for field 'mMaskView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mMaskView = (ImageView) view;
    view = finder.findById(source, R.id.cover_view);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296697' for field 'mCoverView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mCoverView = (ImageView) view;
    view = finder.findById(source, R.id.image_mask);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296700' for field 'mMaskAvatar' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mMaskAvatar = (ImageView) view;
    view = finder.findById(source, R.id.recommend_text);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296698' for field 'mRecommendText' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mRecommendText = (TextView) view;
    view = finder.findById(source, R.id.info_layout);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296699' for field 'mInfoLayout' was not found. If this view is optional add '@Optional' annotation.");
    }
    // The info block is cast to RelativeLayout, and HotBoardView later adds a RelativeLayout rule
    // to its layout parameters.
    target.mInfoLayout = (RelativeLayout) view;
  }

  /**
   * Only the fields are cleared. The avatar view, if it is still alive, keeps the listener that
   * points at the target.
   */
  public static void reset(HotBoardView target) {
    target.mImageView = null;
    target.mAvatarView = null;
    target.mSepLine = null;
    target.mTitleText = null;
    target.mCountText = null;
    target.mMaskView = null;
    target.mCoverView = null;
    target.mMaskAvatar = null;
    target.mRecommendText = null;
    target.mInfoLayout = null;
  }
}
