/*
 * Binds the friend_add image view into a MainTimelineFragment and routes its clicks to
 * mAddFriendsClick. The view is required, so a missing id throws IllegalStateException.
 */
package com.vellefen.plus.ui.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.vellefen.plus.R;

public class MainTimelineFragment$$ViewInjector {
  public static void inject(final ButterKnife.Finder finder, final MainTimelineFragment target, Object source) {
    View view;
    view = finder.findById(source, R.id.friend_add);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296588' for field 'mAddFriends' and method 'mAddFriendsClick' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mAddFriends = (ImageView) view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(
        View p0) {
        target.mAddFriendsClick();
      }
    });
  }

  /**
   * Clears only the field; the click listener set during inject stays on the view.
   */
  public static void reset(MainTimelineFragment target) {
    target.mAddFriends = null;
  }
}
