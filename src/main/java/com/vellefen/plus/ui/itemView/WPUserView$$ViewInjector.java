/*
 * Binds the five child views of a WPUserView to its fields by resource id, and clears them again.
 * inject looks up each id through the Finder on source. If a view is missing, it throws
 * IllegalStateException naming the id and the field; otherwise it casts the view to the field's
 * type. reset sets the same five fields back to null.
 */
package com.vellefen.plus.ui.itemView;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.vellefen.plus.R;

public class WPUserView$$ViewInjector {
  /**
   * Views are looked up in a fixed order, and the first missing one ends the call. Fields bound
   * before it stay assigned and the rest keep their old values. A view of the wrong class makes
   * its cast throw ClassCastException.
   */
  public static void inject(ButterKnife.Finder finder, final WPUserView target, Object source) {
    View view;
    view = finder.findById(source, R.id.avatar_image);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.avatar_image + "' for field 'mAvatarImage' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mAvatarImage = (ImageView)view;
    view = finder.findById(source, R.id.user_name);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.user_name + "' for field 'mUserName' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mUserName = (TextView)view;
    view = finder.findById(source, R.id.goto_userprofile);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.goto_userprofile + "' for field 'mGotoUserProfile' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mGotoUserProfile = (ImageView)view;
    view = finder.findById(source, R.id.userlist_add_friends);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.userlist_add_friends + "' for field 'mAddFriends' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mAddFriends = (TextView)view;
    view = finder.findById(source, R.id.userlist_invitent);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.userlist_invitent + "' for field 'mInventFriends' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mInventFriends = (TextView)view;
  }

  public static void reset(WPUserView target) {
    target.mAvatarImage = null;
    target.mUserName = null;
    target.mGotoUserProfile = null;
    target.mAddFriends = null;
    target.mInventFriends = null;
  }
}
