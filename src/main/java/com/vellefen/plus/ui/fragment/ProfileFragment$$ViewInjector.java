/*
 * Binds six ProfileFragment view fields to views found by id in the given source and hooks two of
 * them to the fragment's click methods. inject looks up each id through the Finder, casts the view
 * to the field's type and stores it. It throws IllegalStateException at the first id that is
 * missing. reset nulls the same six fields.
 */
package com.vellefen.plus.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.vellefen.core.baseUi.swipRefresh.SwipeRefreshLayout;
import com.vellefen.plus.R;
import com.vellefen.plus.ui.widget.WPListView;

public class ProfileFragment$$ViewInjector {
  /**
   * Lookups run in a fixed order, so a missing view stops binding partway: fields before it stay
   * set and fields after it are left as they were. The one local view variable is reused for every
   * lookup.
   */
  public static void inject(final ButterKnife.Finder finder, final ProfileFragment target, Object source) {
    View view;
    view = finder.findById(source, R.id.swip);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296351' for field 'mSwip' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mSwip = (SwipeRefreshLayout) view;
    view = finder.findById(source, R.id.list_view);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296338' for field 'mListView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mListView = (WPListView) view;
    view = finder.findById(source, R.id.title_bg);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296499' for field 'mTitleBg' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mTitleBg = (LinearLayout) view;
    view = finder.findById(source, R.id.user_name);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296500' for field 'mUserName' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mUserName = (TextView) view;
    view = finder.findById(source, R.id.friend_add);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296588' for field 'mAddFriends' and method 'mAddFriendsClick' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mAddFriends = (ImageView) view;
    // The anonymous listener keeps a reference to target, so a tap on this view calls the
    // fragment's method even after reset has nulled the field.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.mAddFriendsClick();
        }
      });
    view = finder.findById(source, R.id.btn_profile_setting);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296613' for field 'mProfileSetting' and method 'openSetting' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mProfileSetting = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.openSetting();
        }
      });
  }

  /**
   * Only the fields are cleared; the click listeners that inject set stay attached to the views.
   */
  public static void reset(ProfileFragment target) {
    target.mSwip = null;
    target.mListView = null;
    target.mTitleBg = null;
    target.mUserName = null;
    target.mAddFriends = null;
    target.mProfileSetting = null;
  }
}
