/*
 * Binds four views of the feedback compose screen, each looked up by numeric id through the
 * finder, into the activity's fields. It also routes clicks on the back image to back() and on the
 * send text to sendNote(). A lookup that returns null throws IllegalStateException naming the
 * field, so a layout without one of these ids fails at injection rather than at a later null
 * dereference. reset clears the same four fields.
 */
package com.vellefen.plus.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

public class FeedbackComposeActivity$$ViewInjector {
  /**
   * The single local view is reused for every lookup. Each cast throws ClassCastException if the
   * found view is not the field's type.
   */
  public static void inject(ButterKnife.Finder finder, final com.vellefen.plus.ui.activity.FeedbackComposeActivity target, Object source) {
    View view;
    view = finder.findById(source, 2131296374);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296374' for field 'mContainer' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mContainer = view;
    view = finder.findById(source, 2131296375);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296375' for field 'mTitle_back' and method 'back' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mTitle_back = (android.widget.ImageView) view;
    // The listener calls target, which is final so the anonymous class can capture it.
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        public void onClick(
          android.view.View p0
        ) {
          target.back();
        }
      });
    view = finder.findById(source, 2131296376);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296376' for field 'mSend' and method 'sendNote' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mSend = (android.widget.TextView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        public void onClick(
          android.view.View p0
        ) {
          target.sendNote();
        }
      });
    view = finder.findById(source, 2131296377);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296377' for field 'mInput' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mInput = (android.widget.EditText) view;
  }

  /**
   * Nulls every field that inject set, dropping the activity's references to its views.
   */
  public static void reset(com.vellefen.plus.ui.activity.FeedbackComposeActivity target) {
    target.mContainer = null;
    target.mTitle_back = null;
    target.mSend = null;
    target.mInput = null;
  }
}
