/*
 * Looks up the tag detail screen's title, back button, refresh layout, list and two action images
 * in order, assigning each to its field on the activity. Each lookup stops with
 * IllegalStateException if the id is absent. The back, share and join images also get click
 * listeners that call backClick, shareOnclick and joinOnclick on the target, and reset nulls all
 * six fields.
 */
package com.vellefen.plus.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.vellefen.core.baseUi.swipRefresh.SwipeRefreshLayout;
import com.vellefen.plus.R;
import com.vellefen.plus.ui.widget.WPListView;

public class TagDetailActivity$$ViewInjector {
  /**
   * Because target is final, each anonymous listener below can capture it and forward clicks to
   * the activity instance passed here.
   */
  public static void inject(ButterKnife.Finder finder, final TagDetailActivity target, Object source) {
    View view;
    view = finder.findById(source, R.id.title_name);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.title_name + "' for field 'mTitleName' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mTitleName = (TextView) view;
    // The back image is both stored and clickable. Any click on it ends up in target.backClick.
    view = finder.findById(source, R.id.back);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.back + "' for field 'mBack' and method 'backClick' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mBack = (ImageView) view;
    ((View) view).setOnClickListener(
        new View.OnClickListener() {
          @Override public void onClick(
            android.view.View p0
          ) {
            target.backClick();
          }
        });
    // The swipe layout is the project's own SwipeRefreshLayout type, so the cast fails if the
    // layout uses a different class for this id.
    view = finder.findById(source, R.id.swip);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.swip + "' for field 'mSwip' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mSwip = (SwipeRefreshLayout) view;
    view = finder.findById(source, R.id.list_view);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.list_view + "' for field 'mListView' was not found. If this view is optional add '@Optional' annotation.");
    }
    // The list cast targets WPListView, which carries the footer listener field the activity sets
    // later.
    target.mListView = (WPListView) view;
    view = finder.findById(source, R.id.share);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.share + "' for field 'mShare' and method 'shareOnclick' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mShare = (ImageView) view;
    ((View) view).setOnClickListener(
        new View.OnClickListener() {
          @Override public void onClick(
            android.view.View p0
          ) {
            target.shareOnclick();
          }
        });
    // The join image id is join_tag, not a button id. Its click routes to joinOnclick, which opens
    // the album/camera chooser.
    view = finder.findById(source, R.id.join_tag);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.join_tag + "' for field 'mJoin' and method 'joinOnclick' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mJoin = (ImageView) view;
    ((View) view).setOnClickListener(
        new View.OnClickListener() {
          @Override public void onClick(
            android.view.View p0
          ) {
            target.joinOnclick();
          }
        });
  }

  /**
   * Only the field references are cleared. The click listeners set during inject stay attached to
   * their views.
   */
  public static void reset(TagDetailActivity target) {
    target.mTitleName = null;
    target.mBack = null;
    target.mSwip = null;
    target.mListView = null;
    target.mShare = null;
    target.mJoin = null;
  }
}
