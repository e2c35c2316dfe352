/*
 * Binds the five child views of an outgoing-note row to the fields of SendNoteView and clears them
 * again. inject finds each id through the finder in a fixed order, casts it and assigns it. It
 * throws IllegalStateException at the first id the layout lacks, and fields already set stay set.
 * reset nulls the same five fields. No click handlers are wired here, so any cancel or retry
 * handling is attached elsewhere.
 */
package com.vellefen.plus.ui.itemView;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.vellefen.plus.R;

public class SendNoteView$$ViewInjector {
  /**
   * Unlike the other injectors, target is not final here because no listener captures it.
   */
  public static void inject(ButterKnife.Finder finder, SendNoteView target, Object source) {
    View view;
    view = finder.findById(source, R.id.item_sendnote_image);
    // A layout without this id fails here rather than leaving mImage null for bindTo.
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296740' for field 'mImage' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mImage = (ImageView) view;
    view = finder.findById(source, R.id.item_sendnote_cancel);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296741' for field 'mCancel' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mCancel = (ImageView) view;
    view = finder.findById(source, R.id.item_sendnote_retry);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296742' for field 'mRetry' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mRetry = (ImageView) view;
    view = finder.findById(source, R.id.item_sendnote_processbar);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296743' for field 'mProcessbar' was not found. If this view is optional add '@Optional' annotation.");
    }
    // The progress bar is cast to ProgressBar, and bindTo calls setProgress on it.
    target.mProcessbar = (ProgressBar) view;
    view = finder.findById(source, R.id.item_sendnote_info);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296744' for field 'mInfo' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mInfo = (TextView) view;
  }

  /**
   * This clears exactly the five fields that inject assigns.
   */
  public static void reset(SendNoteView target) {
    target.mImage = null;
    target.mCancel = null;
    target.mRetry = null;
    target.mProcessbar = null;
    target.mInfo = null;
  }
}
