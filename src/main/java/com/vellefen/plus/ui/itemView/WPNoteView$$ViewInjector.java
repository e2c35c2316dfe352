/*
 * Binds each child view that WPNoteView needs from its inflated layout onto the view's fields and
 * wires click handlers to its methods. inject searches `source` through the Finder for one id
 * after another, throws IllegalStateException when an id is absent, casts the result into the
 * matching field, and for ids tied to a handler attaches an OnClickListener that calls that method
 * on `target`. reset nulls every field that inject assigned, while the click listeners stay
 * attached to the views. Because lookups run in a fixed order and stop at the first missing view,
 * a failure leaves `target` partly bound.
 */
package com.vellefen.plus.ui.itemView;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.vellefen.plus.R;
import com.vellefen.plus.ui.widget.CircleProgress;
import com.vellefen.plus.ui.widget.HorizontalImageListView;

/**
 * Holds no state of its own; both methods work only on the WPNoteView passed in, so one injector
 * serves any number of views.
 */
public class WPNoteView$$ViewInjector {
  /**
   * `source` is the object the Finder searches for ids; when WPNoteView calls
   * ButterKnife.inject(this), the view is both target and source. The single local `view` is
   * reused for every lookup, so each field must be assigned before the next findById overwrites
   * it.
   */
  public static void inject(ButterKnife.Finder finder, final WPNoteView target, Object source) {
    View view;
    view = finder.findById(source, R.id.image);
    // Every lookup here is required: a null result aborts the whole injection with a message
    // naming the field and, where there is one, the click method, and no later field is assigned.
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296307' for field 'image' was not found. If this view is optional add '@Optional' annotation.");
    }
    // The cast throws ClassCastException if the layout holds a view of another type under this id,
    // so the field types and the layout must agree.
    target.image = (ImageView) view;
    view = finder.findById(source, R.id.avatar_image);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296597' for field 'avatar' and method 'openUserProfile' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.avatar = (ImageView) view;
    // The listener captures the final `target` and ignores the clicked view argument, so each tap
    // calls openUserProfile with whatever note the target holds at that moment, not at injection
    // time.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View view
        ) {
          target.openUserProfile();
        }
      });
    view = finder.findById(source, R.id.name);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296598' for field 'title' and method 'openUserNameProfile' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.title = (TextView) view;
    // The same view is both stored as the name field and given a click handler, so it must stay
    // the one clickable name view for openUserNameProfile to fire.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View view
        ) {
          target.openUserNameProfile();
        }
      });
    view = finder.findById(source, R.id.activity_text);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296603' for field 'activityText' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.activityText = (TextView) view;
    view = finder.findById(source, R.id.desc);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296604' for field 'desc' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.desc = (TextView) view;
    view = finder.findById(source, R.id.create_time);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296724' for field 'createTime' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.createTime = (TextView) view;
    view = finder.findById(source, R.id.comments_text);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296737' for field 'cmtText' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.cmtText = (TextView) view;
    view = finder.findById(source, R.id.all_cmt_like);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296606' for field 'allLikeCmtText' and method 'allCmtLike' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.allLikeCmtText = (TextView) view;
    // Tapping the aggregate comments-and-likes text routes to allCmtLike on the target.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View view
        ) {
          target.allCmtLike();
        }
      });
    view = finder.findById(source, R.id.thumb);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296728' for field 'btnLike' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.btnLike = (TextView) view;
    view = finder.findById(source, R.id.image_wrap);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296726' for field 'imageWrapView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.imageWrapView = (RelativeLayout) view;
    view = finder.findById(source, R.id.comments);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296730' for field 'mComment' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mComment = (TextView) view;
    view = finder.findById(source, R.id.sep_line);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296738' for field 'mSepLine' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mSepLine = (LinearLayout) view;
    view = finder.findById(source, R.id.more);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296501' for field 'btnMore' and method 'showMoreDialog' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.btnMore = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View view
        ) {
          target.showMoreDialog();
        }
      });
    view = finder.findById(source, R.id.thumb_users);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296733' for field 'thumbUsersView' was not found. If this view is optional add '@Optional' annotation.");
    }
    // The cast goes to the custom HorizontalImageListView, which WPNoteView later gives an
    // image-click listener; a plain view under this id would fail here.
    target.thumbUsersView = (HorizontalImageListView) view;
    view = finder.findById(source, R.id.video_play);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296594' for field 'btnVideoPlay' and method 'playVideo' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.btnVideoPlay = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View view
        ) {
          target.playVideo();
        }
      });
    view = finder.findById(source, R.id.progress);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296480' for field 'mCircleProgress' was not found. If this view is optional add '@Optional' annotation.");
    }
    // The progress ring must be a CircleProgress because WPNoteView calls setMainProgress on it
    // during downloads.
    target.mCircleProgress = (CircleProgress) view;
    view = finder.findById(source, R.id.thumb_layout);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296727' for field 'mThumbLayout' and method 'likeTap' was not found. If this view is optional add '@Optional' annotation.");
    }
    // Stored as a plain View, so no cast is done and any view type under this id is accepted; only
    // its click handler matters.
    target.mThumbLayout = view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View view
        ) {
          target.likeTap();
        }
      });
    view = finder.findById(source, R.id.mylocation);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296599' for field 'mMyLocation' and method 'myLocationClick' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mMyLocation = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View view
        ) {
          target.myLocationClick();
        }
      });
    view = finder.findById(source, R.id.photoalbum);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296602' for field 'mPhotoAlbum' and method 'photoAlbumClick' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mPhotoAlbum = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View view
        ) {
          target.photoAlbumClick();
        }
      });
    view = finder.findById(source, R.id.all_cmt_like_layout);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296735' for field 'mCmtAndLikeLayout' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mCmtAndLikeLayout = (RelativeLayout) view;
    view = finder.findById(source, R.id.more_like_users);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296734' for field 'mMoreLikeUsers' and method 'moreLikeUsersClick' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mMoreLikeUsers = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View view
        ) {
          target.moreLikeUsersClick();
        }
      });
    view = finder.findById(source, R.id.thumb_users_layout);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296732' for field 'mThumbUserLayout' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mThumbUserLayout = (LinearLayout) view;
    // This id is looked up only to attach the commentClick handler; no field receives it, so reset
    // has nothing to clear for it.
    view = finder.findById(source, R.id.comments_layout);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296729' for method 'commentClick' was not found. If this view is optional add '@Optional' annotation.");
    }
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View view
        ) {
          target.commentClick();
        }
      });
  }

  /**
   * Clears the same 22 fields that inject assigns, so after reset any WPNoteView method touching
   * them throws NullPointerException until inject runs again; the views themselves and their
   * listeners are left as they are.
   */
  public static void reset(WPNoteView target) {
    target.image = null;
    target.avatar = null;
    target.title = null;
    target.activityText = null;
    target.desc = null;
    target.createTime = null;
    target.cmtText = null;
    target.allLikeCmtText = null;
    target.btnLike = null;
    target.imageWrapView = null;
    target.mComment = null;
    target.mSepLine = null;
    target.btnMore = null;
    target.thumbUsersView = null;
    target.btnVideoPlay = null;
    target.mCircleProgress = null;
    target.mThumbLayout = null;
    target.mMyLocation = null;
    target.mPhotoAlbum = null;
    target.mCmtAndLikeLayout = null;
    target.mMoreLikeUsers = null;
    target.mThumbUserLayout = null;
  }
}
