/*
 * Binds the web screen's views to WebviewActivity fields and connects its back and refresh buttons
 * to the activity's methods. inject finds each view through the given Finder on the source. It
 * throws IllegalStateException when a view is missing; otherwise it casts the view to the field's
 * widget type and assigns it. reset clears those same fields. inject needs the layout to be in
 * place first.
 */
package com.vellefen.plus.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.vellefen.plus.R;

public class WebviewActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final WebviewActivity target, Object source) {
    View view;
    // Lookups run in a fixed order and the first missing id aborts. Fields assigned before that
    // point stay set, and later ones keep their old values.
    view = finder.findById(source, R.id.web_title);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296507' for field 'mWebTitle' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mWebTitle = (android.widget.TextView) view;
    view = finder.findById(source, R.id.web_back);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296508' for field 'mWebBack' and method 'clickBackBtn' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mWebBack = (android.widget.ImageView) view;
    // The listener captures target, so a click calls clickBackBtn on the same activity instance
    // that was passed to inject.
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(android.view.View p0) {
          target.clickBackBtn();
        }
      });
    view = finder.findById(source, R.id.web_refresh);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296509' for field 'mWebRefresh' and method 'refresh' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mWebRefresh = (android.widget.ImageView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(android.view.View p0) {
          target.refresh();
        }
      });
    view = finder.findById(source, R.id.web_view_container);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296510' for field 'mWebViewContainer' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mWebViewContainer = (android.widget.FrameLayout) view;
    view = finder.findById(source, R.id.web_load_process);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296511' for field 'mWebLoadProcess' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mWebLoadProcess = (android.widget.TextView) view;
  }

  /**
   * Only the five view fields are nulled here. The click listeners on the back and refresh views
   * stay attached to those views.
   */
  public static void reset(WebviewActivity target) {
    target.mWebTitle = null;
    target.mWebBack = null;
    target.mWebRefresh = null;
    target.mWebViewContainer = null;
    target.mWebLoadProcess = null;
  }
}
