/*
 * Binds the avatar, content, send-status and time views of a DMConversationItemView to its public
 * fields, and reset nulls all four.
 */
package com.vellefen.plus.ui.itemView;

import android.view.View;

import butterknife.ButterKnife;

public class DMConversationItemView$$ViewInjector {
  /**
   * Each id is looked up on source and cast to ImageView or TextView to match its field. A missing
   * id throws IllegalStateException naming the field after earlier fields are already assigned, so
   * the target can be left half bound.
   */
  public static void inject(ButterKnife.Finder finder, final DMConversationItemView target, Object source) {
    View view;
    view = finder.findById(source, 2131296545);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296545' for field 'dmAvatar' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.dmAvatar = (android.widget.ImageView) view;
    view = finder.findById(source, 2131296546);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296546' for field 'dmContent' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.dmContent = (android.widget.TextView) view;
    view = finder.findById(source, 2131296547);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296547' for field 'dmSendStatus' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.dmSendStatus = (android.widget.ImageView) view;
    view = finder.findById(source, 2131296548);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296548' for field 'dmTime' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.dmTime = (android.widget.TextView) view;
  }

  /**
   * Drops all four view references, so bindTo must not run again until inject has.
   */
  public static void reset(DMConversationItemView target) {
    target.dmAvatar = null;
    target.dmContent = null;
    target.dmSendStatus = null;
    target.dmTime = null;
  }
}
