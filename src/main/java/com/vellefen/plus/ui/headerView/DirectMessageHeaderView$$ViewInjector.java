/*
 * Connects a DirectMessageHeaderView to its layout. inject finds the start-chat and stranger-chat
 * layouts and the message-number text by id, stores them in the view's fields, and sends clicks on
 * the two layouts to chatClick and strangerClick. A missing id throws an IllegalStateException
 * naming the field, and reset sets the three fields back to null.
 */
package com.vellefen.plus.ui.headerView;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.vellefen.plus.R;

public class DirectMessageHeaderView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final DirectMessageHeaderView target, Object source) {
    View view;
    view = finder.findById(source, R.id.start_chat);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296644' for field 'mChatLayout' and method 'chatClick' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mChatLayout = (LinearLayout) view;
    // The listener ignores the clicked view and calls the handler on the captured target.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.chatClick();
        }
      });
    view = finder.findById(source, R.id.stranger_chat);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296645' for field 'mStrangerChatLayout' and method 'strangerClick' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mStrangerChatLayout = (LinearLayout) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.strangerClick();
        }
      });
    view = finder.findById(source, R.id.message_number);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296646' for field 'mMessageNumber' was not found. If this view is optional add '@Optional' annotation.");
    }
    // message_number gets no listener; the view only changes its visibility.
    target.mMessageNumber = (TextView) view;
  }

  public static void reset(DirectMessageHeaderView target) {
    target.mChatLayout = null;
    target.mStrangerChatLayout = null;
    target.mMessageNumber = null;
  }
}
