/*
 * Binds BoardDialogActivity's layout to its fields and click handlers. inject looks up each
 * required view by id in source and throws IllegalStateException if any is missing, so a layout
 * without one of these ids fails at once. It stores four views in the activity's fields and
 * attaches listeners that forward clicks to clickOnNext, clickOnComplete and clickOnCancel. reset
 * clears the four fields again.
 */
package com.vellefen.plus.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.vellefen.plus.R;

public class BoardDialogActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final BoardDialogActivity target, Object source) {
      View view;
      view = finder.findById(source, R.id.board_create_input);
      // The check runs before the cast and assignment, so a missing view never leaves a field
      // half-set with null.
      if (view == null) {
        throw new IllegalStateException("Required view with id '" + R.id.board_create_input + "' for field 'mBoardCreateInput' was not found. If this view is optional add '@Optional' annotation.");
      }
      target.mBoardCreateInput = (EditText) view;
      view = finder.findById(source, R.id.board_create_sp);
      if (view == null) {
        throw new IllegalStateException("Required view with id '" + R.id.board_create_sp + "' for field 'mSpLine' was not found. If this view is optional add '@Optional' annotation.");
      }
      target.mSpLine = view;
      view = finder.findById(source, R.id.board_create_title);
      if (view == null) {
        throw new IllegalStateException("Required view with id '" + R.id.board_create_title + "' for field 'mTitle' was not found. If this view is optional add '@Optional' annotation.");
      }
      target.mTitle = (TextView) view;
      view = finder.findById(source, R.id.board_category);
      if (view == null) {
        throw new IllegalStateException("Required view with id '" + R.id.board_category + "' for field 'mCategory' and method 'clickOnNext' was not found. If this view is optional add '@Optional' annotation.");
      }
      target.mCategory = (TextView) view;
      // The category view is both stored in mCategory and made clickable; each click calls
      // clickOnNext on the captured target.
      view.setOnClickListener(
        new View.OnClickListener() {
          public void onClick(
            android.view.View p0
          ) {
            target.clickOnNext();
          }
        }
      );
      // The complete and cancel buttons get only click listeners and no field, so the activity
      // never holds a reference to them.
      view = finder.findById(source, R.id.board_create_complete);
      if (view == null) {
        throw new IllegalStateException("Required view with id '" + R.id.board_create_complete + "' for method 'clickOnComplete' was not found. If this view is optional add '@Optional' annotation.");
      }
      view.setOnClickListener(
        new View.OnClickListener() {
          public void onClick(
            android.view.View p0
          ) {
            target.clickOnComplete();
          }
        }
      );
      view = finder.findById(source, R.id.board_create_cancel);
      if (view == null) {
        throw new IllegalStateException("Required view with id '" + R.id.board_create_cancel + "' for method 'clickOnCancel' was not found. If this view is optional add '@Optional' annotation.");
      }
      view.setOnClickListener(
        new View.OnClickListener() {
          public void onClick(
            android.view.View p0
          ) {
            target.clickOnCancel();
          }
        }
      );
    }
    /**
     * Only the field references are nulled; the click listeners set by inject stay attached to
     * their views.
     */
    public static void reset(BoardDialogActivity target) {
      target.mBoardCreateInput = null;
      target.mSpLine = null;
      target.mTitle = null;
      target.mCategory = null;
    }
  }
