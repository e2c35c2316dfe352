/*
 * Binds the four child views of a PublicBoardHeaderView to its fields and routes clicks on the
 * expand button to expandOrCollapse, while reset clears those fields again. inject has to run
 * before any of the header's fields are used.
 */
package com.vellefen.plus.ui.headerView;

import android.view.View;

import butterknife.ButterKnife;

public class PublicBoardHeaderView$$ViewInjector {
  /**
   * Looks up each id through the finder against source and casts the result to the field's widget
   * type. The first missing id throws IllegalStateException naming its field, and any fields
   * assigned before it stay set.
   */
  public static void inject(ButterKnife.Finder finder, final PublicBoardHeaderView target, Object source) {
    View view;
    view = finder.findById(source, 2131296604);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296604' for field 'mTextDesc' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mTextDesc = (android.widget.TextView) view;
    view = finder.findById(source, 2131296666);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296666' for field 'mBtnJoin' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mBtnJoin = (android.widget.TextView) view;
    view = finder.findById(source, 2131296647);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296647' for field 'mHeaderImage' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mHeaderImage = (android.widget.ImageView) view;
    view = finder.findById(source, 2131296665);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296665' for field 'mExpandButton' and method 'expandOrCollapse' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mExpandButton = (android.widget.TextView) view;
    // The anonymous listener captures target, so every click calls expandOrCollapse on this same
    // header; the clicked View argument is ignored.
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.expandOrCollapse();
        }
      });
  }

  /**
   * Nulls all four view fields; the click listener already set on the expand button is not removed
   * here.
   */
  public static void reset(PublicBoardHeaderView target) {
    target.mTextDesc = null;
    target.mBtnJoin = null;
    target.mHeaderImage = null;
    target.mExpandButton = null;
  }
}
