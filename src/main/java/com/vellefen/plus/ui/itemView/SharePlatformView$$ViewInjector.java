/*
 * Binds the name text and icon image of a share-target row to SharePlatformView. Each lookup
 * throws IllegalStateException if its id is missing, and reset nulls both fields again.
 */
package com.vellefen.plus.ui.itemView;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.vellefen.plus.R;

public class SharePlatformView$$ViewInjector {
  /**
   * The name is looked up before the icon, so a layout missing both reports the name first.
   */
  public static void inject(ButterKnife.Finder finder, SharePlatformView target, Object source) {
    View view;
    view = finder.findById(source, R.id.item_share_name);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296752' for field 'mName' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mName = (TextView) view;
    view = finder.findById(source, R.id.item_share_icon);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296751' for field 'mIcon' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mIcon = (ImageView) view;
  }

  /**
   * This clears the two fields that inject sets.
   */
  public static void reset(SharePlatformView target) {
    target.mName = null;
    target.mIcon = null;
  }
}
