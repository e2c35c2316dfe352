/*
 * Binds every required view of a NoteDetailFragment's layout to the fragment's fields and wires
 * click listeners that forward to the fragment's handler methods. inject looks up each view by
 * numeric resource id through the supplied finder, stops with an IllegalStateException naming the
 * field if a view is absent, casts it to the field's type and stores it. Views shared by two
 * fields are stored in both. reset nulls every field that inject sets, so the pair must be kept in
 * step when a bound view is added or removed.
 */
package com.vellefen.plus.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.vellefen.plus.ui.widget.CircleProgress;
import com.vellefen.plus.ui.widget.ClickableTextView;
import com.vellefen.plus.ui.widget.VideoView;

import uk.co.senab.photoview.PhotoView;

// Generated code from Butter Knife. Do not modify!
public class NoteDetailFragment$$ViewInjector {
  /**
   * Lookups run in a fixed order. The first missing view aborts the whole call, so fields bound
   * before it stay set and all later fields stay untouched. The fragment calls this through
   * ButterKnife.inject with its inflated root view as source, right after inflation and before it
   * reads any field.
   */
  public static void inject(ButterKnife.Finder finder, final NoteDetailFragment target, Object source) {
    // One local is reused for every lookup; each block reassigns it before use, so each listener
    // is attached to its own block's view.
    View view;
    view = finder.findById(source, 2131296527);
    // A null result means the id is not in the searched hierarchy. The message names both the
    // field and the click handler, so a mismatch between layout and fragment can be traced.
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296527' for field 'mTitleLayout' and method 'mTitleLayoutOnclick' was not found. If this view is optional add '@Optional' annotation.");
    }
    // The cast is unchecked until run time; an id that resolves to a view of another type fails
    // with ClassCastException, not IllegalStateException.
    target.mTitleLayout = (RelativeLayout) view;
    // The listener ignores the clicked view and calls the fragment method with no arguments.
    // Because it captures target, the view keeps the fragment reachable for as long as the
    // listener stays attached.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View v
        ) {
          target.mTitleLayoutOnclick();
        }
      });
    view = finder.findById(source, 2131296378);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296378' for field 'mBottomLayout' and method 'mBottomLayoutOnclick' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mBottomLayout = (LinearLayout) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View v
        ) {
          target.mBottomLayoutOnclick();
        }
      });
    // No click listener is set on the video view here; the fragment's play method installs its own
    // pause/resume listener when playback starts.
    view = finder.findById(source, 2131296593);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296593' for field 'mVideoView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mVideoView = (VideoView) view;
    view = finder.findById(source, 2131296594);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296594' for field 'mBtnPlay' and method 'playVideo' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mBtnPlay = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View v
        ) {
          target.playVideo();
        }
      });
    // One view backs two fields. After inject, mCircleProgress and mProgress always refer to the
    // same widget, so a change made through either shows on both.
    view = finder.findById(source, 2131296480);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296480' for field 'mCircleProgress' and field 'mProgress' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mCircleProgress = (CircleProgress) view;
    target.mProgress = (CircleProgress) view;
    view = finder.findById(source, 2131296595);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296595' for field 'mReloadImageIcon' and method 'reloadClick' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mReloadImageIcon = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View v
        ) {
          target.reloadClick();
        }
      });
    // The photo view gets no click listener here; the fragment attaches a view-tap listener to it.
    view = finder.findById(source, 2131296425);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296425' for field 'image' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.image = (PhotoView) view;
    view = finder.findById(source, 2131296597);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296597' for field 'avatar', field 'avatarImage', and method 'avatarClick' was not found. If this view is optional add '@Optional' annotation.");
    }
    // As with the progress ring, avatar and avatarImage alias one ImageView, and a single listener
    // calls avatarClick for both.
    target.avatar = (ImageView) view;
    target.avatarImage = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View v
        ) {
          target.avatarClick();
        }
      });
    view = finder.findById(source, 2131296598);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296598' for field 'title' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.title = (TextView) view;
    view = finder.findById(source, 2131296603);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296603' for field 'activityText' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.activityText = (TextView) view;
    view = finder.findById(source, 2131296604);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296604' for field 'desc' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.desc = (ClickableTextView) view;
    view = finder.findById(source, 2131296600);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296600' for field 'createTime' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.createTime = (TextView) view;
    view = finder.findById(source, 2131296606);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296606' for field 'allLikeCmtText' and method 'allCmtLike' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.allLikeCmtText = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View v
        ) {
          target.allCmtLike();
        }
      });
    // The close button's handler ends the hosting activity, so this listener is the fragment's
    // exit path.
    view = finder.findById(source, 2131296356);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296356' for field 'closeButton' and method 'closeFragment' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.closeButton = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View v
        ) {
          target.closeFragment();
        }
      });
    view = finder.findById(source, 2131296610);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296610' for field 'likeButton' and method 'likeNote' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.likeButton = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View v
        ) {
          target.likeNote();
        }
      });
    view = finder.findById(source, 2131296608);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296608' for field 'shareButton' and method 'shareNote' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.shareButton = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View v
        ) {
          target.shareNote();
        }
      });
    view = finder.findById(source, 2131296611);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296611' for field 'commentButton' and method 'commentNote' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.commentButton = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View v
        ) {
          target.commentNote();
        }
      });
    view = finder.findById(source, 2131296605);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296605' for field 'mExpandButton' and method 'expandClick' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mExpandButton = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View v
        ) {
          target.expandClick();
        }
      });
    view = finder.findById(source, 2131296596);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296596' for field 'mBgMask' was not found. If this view is optional add '@Optional' annotation.");
    }
    // The mask is stored as a plain View with no cast, so any view type with this id is accepted.
    target.mBgMask = view;
    view = finder.findById(source, 2131296599);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296599' for field 'mMyLocation' and method 'myLocationClick' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mMyLocation = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View v
        ) {
          target.myLocationClick();
        }
      });
    view = finder.findById(source, 2131296602);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296602' for field 'mPhotoAlbum' and method 'photoAlbumClick' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mPhotoAlbum = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View v
        ) {
          target.photoAlbumClick();
        }
      });
    view = finder.findById(source, 2131296609);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296609' for field 'mFollow' and method 'followClick' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mFollow = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View v
        ) {
          target.followClick();
        }
      });
  }

  /**
   * Nulls the same fields inject assigned, including both aliases of each shared view. It does not
   * detach the click listeners, so the views still hold listeners that reference the fragment
   * until the views themselves are released.
   */
  public static void reset(NoteDetailFragment target) {
    target.mTitleLayout = null;
    target.mBottomLayout = null;
    target.mVideoView = null;
    target.mBtnPlay = null;
    target.mCircleProgress = null;
    target.mProgress = null;
    target.mReloadImageIcon = null;
    target.image = null;
    target.avatar = null;
    target.avatarImage = null;
    target.title = null;
    target.activityText = null;
    target.desc = null;
    target.createTime = null;
    target.allLikeCmtText = null;
    target.closeButton = null;
    target.likeButton = null;
    target.shareButton = null;
    target.commentButton = null;
    target.mExpandButton = null;
    target.mBgMask = null;
    target.mMyLocation = null;
    target.mPhotoAlbum = null;
    target.mFollow = null;
  }
}
