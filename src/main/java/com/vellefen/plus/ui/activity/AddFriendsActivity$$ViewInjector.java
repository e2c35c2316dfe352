/*
 * Binds the add-friends screen's views into an AddFriendsActivity. inject finds each view by id in
 * source through the finder, throws IllegalStateException if it is absent, and casts it into the
 * matching field. For the back and yaoqing views it also sets a click listener that forwards to
 * the activity, and reset clears the four fields again.
 */
package com.vellefen.plus.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.vellefen.plus.R;
import com.vellefen.plus.ui.indicatorUI.TitleIndicator;
import com.vellefen.plus.ui.indicatorUI.ViewPagerCompat;

public class AddFriendsActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final AddFriendsActivity target, Object source) {
    View view;
    // Lookups run in a fixed order and stop at the first missing view, so fields bound before that
    // view stay assigned when the exception is thrown.
    view = finder.findById(source, R.id.pagerindicator);
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
          + R.id.pagerindicator
          + "' for field 'mIndicator' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mIndicator = (TitleIndicator) view;
    view = finder.findById(source, R.id.pager);
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
          + R.id.pager
          + "' for field 'mPager' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mPager = (ViewPagerCompat) view;
    view = finder.findById(source, R.id.back);
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
          + R.id.back
          + "' for field 'mBack' and method 'backOnClick' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mBack = (ImageView) view;
    // The anonymous listener captures target, which is why the parameter is final; each click
    // calls backOnClick on that same activity.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.backOnClick();
        }
      });
    view = finder.findById(source, R.id.yaoqing);
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
          + R.id.yaoqing
          + "' for field 'mYaoQing' and method 'yaoqingClick' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mYaoQing = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.yaoqingClick();
        }
      });
  }

  /**
   * Only the fields are cleared; the click listeners set during inject stay on their views.
   */
  public static void reset(AddFriendsActivity target) {
    target.mIndicator = null;
    target.mPager = null;
    target.mBack = null;
    target.mYaoQing = null;
  }
}
