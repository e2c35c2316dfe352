/*
 * Connects a BoardHeaderView to the views of its layout. inject looks up three views by id, stores
 * them in the view's fields and routes clicks on two of them to the view's handlers. reset clears
 * those fields again. A missing view stops injection with an IllegalStateException, so the layout
 * must contain all three ids.
 */
package com.vellefen.plus.ui.headerView;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.vellefen.plus.R;

public class BoardHeaderView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final BoardHeaderView target, Object source) {
    View view;
    // Each lookup is checked before the cast and the listener, so a missing id fails here with a
    // message naming the field rather than later with a null pointer.
    view = finder.findById(source, R.id.count);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296641' for field 'mCount' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mCount = (TextView) view;
    view = finder.findById(source, R.id.subscript);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296642' for field 'mSubscript' and method 'btnClick' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mSubscript = (TextView) view;
    // target is final so the anonymous listener can call btnClick on it; the clicked view passed
    // to onClick is ignored.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.btnClick();
        }
      });
    view = finder.findById(source, R.id.addPhoto);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296643' for field 'mAddPhoto' and method 'addPhoto' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mAddPhoto = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.addPhoto();
        }
      });
  }

  /**
   * Nulls the three view fields only; the click listeners set in inject stay on the views
   * themselves.
   */
  public static void reset(BoardHeaderView target) {
    target.mCount = null;
    target.mSubscript = null;
    target.mAddPhoto = null;
  }
}
