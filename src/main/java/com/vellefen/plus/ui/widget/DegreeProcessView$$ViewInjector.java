/*
 * Binds the four child views of a DegreeProcessView from a source object by id, and clears them
 * again. inject looks up each id through the finder, fails fast when one is absent, and casts the
 * view to the field's type; reset drops all four references.
 */
package com.vellefen.plus.ui.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.vellefen.plus.R;
import com.vellefen.plus.ui.activity.filter.vender.RangeBar;

public class DegreeProcessView$$ViewInjector {
  /**
   * Lookups run in a fixed order, so if a later id is absent, the fields set before it stay
   * assigned when the exception is thrown. A view of the wrong type fails at the cast with
   * ClassCastException.
   */
  public static void inject(ButterKnife.Finder finder, final DegreeProcessView target, Object source) {
    View view;
    view = finder.findById(source, R.id.range_bar);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296853' for field 'rangeBar' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.rangeBar = (RangeBar) view;
    view = finder.findById(source, R.id.degree_back);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296855' for field 'btnBack' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.btnBack = (ImageView) view;
    view = finder.findById(source, R.id.ok);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296857' for field 'btnOk' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.btnOk = (ImageView) view;
    view = finder.findById(source, R.id.filter_description);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296856' for field 'filterInfo' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.filterInfo = (TextView) view;
  }

  public static void reset(DegreeProcessView target) {
    target.rangeBar = null;
    target.btnBack = null;
    target.btnOk = null;
    target.filterInfo = null;
  }
}
