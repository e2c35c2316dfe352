/*
 * Binds BoardLoginActivity's list and start button, throwing IllegalStateException if either id is
 * missing. The start view is stored in mTextView and its clicks call startLogin; reset nulls both
 * fields.
 */
package com.vellefen.plus.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.vellefen.plus.R;
import com.vellefen.plus.ui.widget.WPListView;

public class BoardLoginActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final BoardLoginActivity target, Object source) {
      View view;
      view = finder.findById(source, R.id.list_view);
      if (view == null) {
        throw new IllegalStateException("Required view with id '" + R.id.list_view + "' for field 'mListView' was not found. If this view is optional add '@Optional' annotation.");
      }
      target.mListView = (WPListView) view;
      view = finder.findById(source, R.id.start);
      if (view == null) {
        // One view serves both the field and the click handler, so a missing id names both in the
        // message.
        throw new IllegalStateException("Required view with id '" + R.id.start + "' for field 'mTextView' and method 'startLogin' was not found. If this view is optional add '@Optional' annotation.");
      }
      target.mTextView = (TextView) view;
      view.setOnClickListener(
        new View.OnClickListener() {
          public void onClick(
            android.view.View p0
          ) {
            // Each click forwards to startLogin on the captured target.
            target.startLogin();
          }
        }
      );
    }
    public static void reset(BoardLoginActivity target) {
      target.mListView = null;
      // The start view's click listener stays attached after reset.
      target.mTextView = null;
    }
  }
