/*
 * Binds five views of DMConversationActivity's layout to its public fields by id, and clears them
 * again. inject looks up each id through the given Finder on the source object and casts the view
 * to the field's type. It throws IllegalStateException as soon as one id is not found, so fields
 * assigned earlier in the sequence stay set while later ones are left untouched. reset sets the
 * same five fields back to null.
 */
package com.vellefen.plus.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.vellefen.core.baseUi.swipRefresh.SwipeRefreshLayout;
import com.vellefen.plus.R;
import com.vellefen.plus.ui.widget.WPListView;

public class DMConversationActivity$$ViewInjector {
  /**
   * Lookups run in a fixed order: list view, swipe layout, title, edit text, then send button.
   * Only the first missing view is reported. A view of the wrong class fails at the cast with
   * ClassCastException instead of the message below.
   */
  public static void inject(ButterKnife.Finder finder, final DMConversationActivity target, Object source) {
    View view;
    view = finder.findById(source, R.id.dm_conversation_list_view);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296558' for field 'mListView' was not found. If this view is " +
          "optional add '@Optional' annotation.");
    }
    target.mListView = (WPListView) view;
    view = finder.findById(source, R.id.dm_conversation_swip);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296557' for field 'mSwipLayout' was not found. If this view is " +
          "optional add '@Optional' annotation.");
    }
    target.mSwipLayout = (SwipeRefreshLayout) view;
    view = finder.findById(source, R.id.dm_conversation_title_name);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296552' for field 'mTitleName' was not found. If this view is " +
          "optional add '@Optional' annotation.");
    }
    target.mTitleName = (TextView) view;
    view = finder.findById(source, R.id.dm_conversation_edittext);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296561' for field 'mEditText' was not found. If this view is " +
          "optional add '@Optional' annotation.");
    }
    target.mEditText = (EditText) view;
    view = finder.findById(source, R.id.dm_conversation_send);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296562' for field 'mDmSend' was not found. If this view is " +
          "optional add '@Optional' annotation.");
    }
    target.mDmSend = (TextView) view;
  }

  /**
   * After this the activity holds no references to these views, and any use of the fields before
   * another inject sees null.
   */
  public static void reset(DMConversationActivity target) {
    target.mListView = null;
    target.mSwipLayout = null;
    target.mTitleName = null;
    target.mEditText = null;
    target.mDmSend = null;
  }
}
