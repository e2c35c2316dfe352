/*
 * Binds the splash image view from the given source into the activity's mSplashImage field, and
 * clears that field again on reset.
 */
package com.vellefen.plus.ui.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.vellefen.plus.R;

public class SplashActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SplashActivity target, Object source) {
    View view;
    view = finder.findById(source, R.id.splash_bg);
    // A missing splash_bg view throws immediately, so the activity never runs with a null splash
    // image.
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.splash_bg + "' for field 'mSplashImage' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mSplashImage = (ImageView) view;
  }

  /**
   * Drops the view reference that inject set.
   */
  public static void reset(SplashActivity target) {
    target.mSplashImage = null;
  }
}
