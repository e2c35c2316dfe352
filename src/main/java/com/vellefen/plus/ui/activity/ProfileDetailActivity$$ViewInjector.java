/*
 * Binds the views of a ProfileDetailActivity to its fields and later clears them. inject looks
 * each view up by id through the ButterKnife Finder, fails fast on the first missing one, casts it
 * to the field's widget type and assigns it. The back view also gets a click listener that calls
 * the activity's backClick. reset nulls the same nine fields, so it belongs after inject has run
 * and once the views are no longer used.
 */
package com.vellefen.plus.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

public class ProfileDetailActivity$$ViewInjector {

  /**
   * Lookups run in a fixed order, so if a later id is missing, the fields before it stay assigned
   * when the IllegalStateException propagates. A view of the wrong widget type throws
   * ClassCastException at its cast instead.
   */
  public static void inject(ButterKnife.Finder finder, final com.vellefen.plus.ui.activity.ProfileDetailActivity target, Object source) {
    // One local is reused for every lookup; each value is checked and stored before the next
    // lookup replaces it.
    View view;
    view = finder.findById(source, 2131296822);
    if (view == null) {
      // The message names both the id and the field, so a layout that lacks the view can be traced
      // to the field that needed it.
      throw new IllegalStateException("Required view with id '2131296822' for field 'mAvatar' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mAvatar = (android.widget.ImageView) view;
    view = finder.findById(source, 2131296828);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296828' for field 'mNameEditText' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mNameEditText = (android.widget.EditText) view;
    view = finder.findById(source, 2131296831);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296831' for field 'mNameEmailText' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mNameEmailText = (android.widget.TextView) view;
    view = finder.findById(source, 2131296835);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296835' for field 'mGender' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mGender = (android.widget.TextView) view;
    view = finder.findById(source, 2131296838);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296838' for field 'mLocation' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mLocation = (android.widget.TextView) view;
    view = finder.findById(source, 2131296841);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296841' for field 'mWebEditText' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mWebEditText = (android.widget.EditText) view;
    view = finder.findById(source, 2131296844);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296844' for field 'mDesciptionEditText' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mDesciptionEditText = (android.widget.EditText) view;
    view = finder.findById(source, 2131296820);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296820' for field 'mFinish' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mFinish = (android.widget.TextView) view;
    view = finder.findById(source, 2131296817);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296817' for field 'mBack' and method 'backClick' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mBack = (android.widget.ImageView) view;
    // The anonymous listener holds the final target and calls backClick on every click of the back
    // view.
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.backClick();
        }
      }
    );
  }

  /**
   * Nulls exactly the fields inject assigns; the click listener set on the back view is left on
   * that view.
   */
  public static void reset(com.vellefen.plus.ui.activity.ProfileDetailActivity target) {
    target.mAvatar = null;
    target.mNameEditText = null;
    target.mNameEmailText = null;
    target.mGender = null;
    target.mLocation = null;
    target.mWebEditText = null;
    target.mDesciptionEditText = null;
    target.mFinish = null;
    target.mBack = null;
  }
}
