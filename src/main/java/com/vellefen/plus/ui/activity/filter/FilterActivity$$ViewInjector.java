/*
 * Looks up each view of the activity's layout by resource id and stores it in the matching field
 * of the given FilterActivity, stopping with an IllegalStateException as soon as a required view
 * is absent. Five of the image buttons also get a click listener that calls the activity's
 * handler, and one more view is bound only for its back handler. reset undoes the field
 * assignments, so inject must run after the layout is set and before any field is read.
 */
package com.vellefen.plus.ui.activity.filter;

import android.view.View;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class FilterActivity$$ViewInjector {
  /**
   * Views are looked up one at a time in a fixed order, so the first missing id aborts the whole
   * injection and leaves the fields after it unassigned. Each cast assumes the layout's view has
   * the declared widget type; a different type fails with ClassCastException here rather than
   * later.
   */
  public static void inject(Finder finder, final com.vellefen.plus.ui.activity.filter.FilterActivity target, Object source) {
    View view;
    // The Finder resolves the id against source, which may be the activity itself or another view
    // root, so the same code serves either case.
    view = finder.findById(source, 2131296382);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296382' for field 'mContainer' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mContainer = (RelativeLayout) view;
    view = finder.findById(source, 2131296383);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296383' for field 'mSourceImage' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mSourceImage = (GPUImageView) view;
    view = finder.findById(source, 2131296381);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296381' for field 'mBottomView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mBottomView = (LinearLayout) view;
    view = finder.findById(source, 2131296379);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296379' for field 'mTopView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mTopView = (RelativeLayout) view;
    view = finder.findById(source, 2131296384);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296384' for field 'mHorizontalFilterList' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mHorizontalFilterList = (HorizontalScrollView) view;
    view = finder.findById(source, 2131296380);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296380' for field 'mBtnExport' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mBtnExport = (TextView) view;
    view = finder.findById(source, 2131296385);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296385' for field 'mFilterGrid' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mFilterGrid = (GridView) view;
    view = finder.findById(source, 2131296378);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296378' for field 'mContent' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mContent = (RelativeLayout) view;
    view = finder.findById(source, 2131296386);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296386' for field 'mBtnFilter' and method 'clickOnBtnFilter' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mBtnFilter = (ImageView) view;
    // The anonymous listener captures the final target, so every later click on this view forwards
    // to that activity instance.
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        target.clickOnBtnFilter();
      }
    });
    view = finder.findById(source, 2131296387);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296387' for field 'mBtnHDR' and method 'clickOnBtnHDR' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mBtnHDR = (ImageView) view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        target.clickOnBtnHDR();
      }
    });
    view = finder.findById(source, 2131296388);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296388' for field 'mBtnRotate' and method 'clickOnBtnRotate' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mBtnRotate = (ImageView) view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        target.clickOnBtnRotate();
      }
    });
    view = finder.findById(source, 2131296389);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296389' for field 'mBtnCrop' and method 'clickOnBtnCrop' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mBtnCrop = (ImageView) view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        target.clickOnBtnCrop();
      }
    });
    view = finder.findById(source, 2131296390);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296390' for field 'mBtnVibrance' and method 'clickOnBtnVibrance' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mBtnVibrance = (ImageView) view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        target.clickOnBtnVibrance();
      }
    });
    // This view has no field; it is only located so its click can be routed to onBackClick, and it
    // is still required.
    view = finder.findById(source, 2131296340);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296340' for method 'onBackClick' was not found. If this view is optional add '@Optional' annotation.");
    }
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        target.onBackClick();
      }
    });
  }

  /**
   * Clears only the view fields; click listeners stay attached to the views themselves, and the
   * back view is not touched because no field holds it.
   */
  public static void reset(com.vellefen.plus.ui.activity.filter.FilterActivity target) {
    target.mContainer = null;
    target.mSourceImage = null;
    target.mBottomView = null;
    target.mTopView = null;
    target.mHorizontalFilterList = null;
    target.mBtnExport = null;
    target.mFilterGrid = null;
    target.mContent = null;
    target.mBtnFilter = null;
    target.mBtnHDR = null;
    target.mBtnRotate = null;
    target.mBtnCrop = null;
    target.mBtnVibrance = null;
  }
}
