/*
 * Binds three views of AboutActivity by numeric id and forwards their clicks to the activity's
 * handler methods. inject must run after the layout is set, because each id is searched in source
 * and a missing view throws IllegalStateException. reset clears the three fields but leaves the
 * click listeners on the views.
 */
package com.vellefen.plus.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

public class AboutActivity$$ViewInjector {
  @SuppressWarnings("unchecked")
  public static void inject(ButterKnife.Finder finder, final com.vellefen.plus.ui.activity.AboutActivity target, Object source) {
    View view;
    // Each view is required: a null result stops binding at once, so later fields stay unset.
    view = finder.findById(source, 2131296328);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296328' for field 'mBack' and method 'backOnclick' was not found. If this view is optional add '@Optional' annotation.");
    }
    // The cast throws ClassCastException if the layout uses a different widget type for this id.
    target.mBack = (android.widget.ImageView)view;
    // The listener captures target and calls its handler directly, so the handler must stay
    // accessible from this package.
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.backOnclick();
        }
      });
    view = finder.findById(source, 2131296330);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296330' for field 'mUserAgreement' and method 'userAgreementOnclick' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mUserAgreement = (android.widget.TextView)view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.userAgreementOnclick();
        }
      });
    view = finder.findById(source, 2131296334);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296334' for field 'mMore' and method 'moreOnclick' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mMore = (android.widget.Button)view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.moreOnclick();
        }
      });
  }

  /**
   * Only the field references are dropped; the views keep their listeners, which still hold
   * target.
   */
  public static void reset(com.vellefen.plus.ui.activity.AboutActivity target) {
    target.mBack = null;
    target.mUserAgreement = null;
    target.mMore = null;
  }
}
