/*
 * Binds the fields and click handlers of a WPUserHeaderView to views found in a source, and clears
 * those fields again. inject looks up each numeric id through the Finder, one after another,
 * reusing a single local. It throws IllegalStateException at the first missing view, casts each
 * found view to its field's widget type and installs six listeners that call back into the target.
 * reset nulls the fifteen view fields. inject runs through ButterKnife.inject(this) in the view's
 * onFinishInflate, so it must finish before any target method that reads these fields.
 */
package com.vellefen.plus.ui.headerView;

import android.view.View;

import butterknife.ButterKnife;

public class WPUserHeaderView$$ViewInjector {
  /**
   * Fails fast: if a later lookup is missing, the fields assigned before it stay set on the target
   * and the rest stay as they were. target is final so the anonymous listeners below can capture
   * it.
   */
  public static void inject(ButterKnife.Finder finder, final com.vellefen.plus.ui.headerView.WPUserHeaderView target, Object source) {
    View view;
    view = finder.findById(source, 2131296500);
    // A null result means the id was not found under source; every binding here is required, so
    // each lookup has the same check.
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296500' for field 'mUserName' was not found. If this view is optional add '@Optional' annotation.");
    }
    // The cast trusts that the id names a TextView; a view of another type fails with
    // ClassCastException rather than the IllegalStateException above.
    target.mUserName = (android.widget.TextView) view;
    view = finder.findById(source, 2131296597);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296597' for field 'mAvatarView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mAvatarView = (android.widget.ImageView) view;
    view = finder.findById(source, 2131296647);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296647' for field 'mHeaderImageView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mHeaderImageView = (android.widget.ImageView) view;
    view = finder.findById(source, 2131296651);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296651' for field 'mBtnFollower' and method 'openFollowers' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mBtnFollower = (android.widget.TextView) view;
    // The listener ignores the clicked view p0 and forwards to the target, so the handler runs
    // with whatever state the target holds at click time.
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.openFollowers();
        }
      });
    view = finder.findById(source, 2131296650);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296650' for field 'mBtnFollowing' and method 'openFollowing' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mBtnFollowing = (android.widget.TextView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.openFollowing();
        }
      });
    view = finder.findById(source, 2131296652);
    if (view == null) {
      // This view is stored as mBtnSubscribe but its click goes to openLike.
      throw new IllegalStateException("Required view with id '2131296652' for field 'mBtnSubscribe' and method 'openLike' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mBtnSubscribe = (android.widget.TextView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.openLike();
        }
      });
    view = finder.findById(source, 2131296663);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296663' for field 'mBtnBoard' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mBtnBoard = (android.widget.TextView) view;
    view = finder.findById(source, 2131296662);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296662' for field 'mBtnPhoto' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mBtnPhoto = (android.widget.TextView) view;
    view = finder.findById(source, 2131296664);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296664' for field 'mLocation' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mLocation = (android.widget.TextView) view;
    view = finder.findById(source, 2131296655);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296655' for field 'mUrl' and method 'urlOnClick' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mUrl = (android.widget.TextView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.urlOnClick();
        }
      });
    view = finder.findById(source, 2131296654);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296654' for field 'mTextDesc' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mTextDesc = (android.widget.TextView) view;
    view = finder.findById(source, 2131296657);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296657' for field 'mFollowActionView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mFollowActionView = (android.widget.LinearLayout) view;
    view = finder.findById(source, 2131296661);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296661' for field 'mAddFriendsBtn' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mAddFriendsBtn = (android.widget.TextView) view;
    view = finder.findById(source, 2131296660);
    // For the follow button, clicks are taken by the surrounding layout (mmAddFriendsBtnLayout),
    // not by the inner text view mAddFriendsBtn.
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296660' for field 'mmAddFriendsBtnLayout' and method 'addFriendsClick' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mmAddFriendsBtnLayout = (android.widget.LinearLayout) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.addFriendsClick();
        }
      });
    view = finder.findById(source, 2131296653);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296653' for field 'mCertification' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mCertification = (android.widget.TextView) view;
    // This view is not stored in any field; only its listener keeps a reference, so reset below
    // has nothing to clear for it.
    view = finder.findById(source, 2131296658);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296658' for method 'messageClick' was not found. If this view is optional add '@Optional' annotation.");
    }
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.messageClick();
        }
      });
  }

  /**
   * Only the field references are cleared; listeners set in inject stay on the views and still
   * hold the target.
   */
  public static void reset(com.vellefen.plus.ui.headerView.WPUserHeaderView target) {
    target.mUserName = null;
    target.mAvatarView = null;
    target.mHeaderImageView = null;
    target.mBtnFollower = null;
    target.mBtnFollowing = null;
    target.mBtnSubscribe = null;
    target.mBtnBoard = null;
    target.mBtnPhoto = null;
    target.mLocation = null;
    target.mUrl = null;
    target.mTextDesc = null;
    target.mFollowActionView = null;
    target.mAddFriendsBtn = null;
    target.mmAddFriendsBtnLayout = null;
    target.mCertification = null;
  }
}
