/*
 * Connects the views of UserBindActivity's layout to the activity. inject finds the list view and
 * stores it in mUserBindList, then makes a click on the back view call clickOnBack. reset clears
 * only the list field.
 */
package com.vellefen.plus.ui.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.vellefen.plus.R;

public class UserBindActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final UserBindActivity target, Object source) {
    View view;
    view = finder.findById(source, R.id.user_bind_list);
    // A missing view throws at once, naming the id and the field or method it was meant for.
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.user_bind_list + "' for field 'mUserBindList' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mUserBindList = (ListView) view;
    view = finder.findById(source, R.id.user_bind_back);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.user_bind_back + "' for method 'clickOnBack' was not found. If this view is optional add '@Optional' annotation.");
    }
    // The anonymous listener holds the target passed to inject, so each click calls clickOnBack on
    // that activity. reset leaves this listener in place.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.clickOnBack();
        }
      });
  }

  public static void reset(UserBindActivity target) {
    target.mUserBindList = null;
  }
}
