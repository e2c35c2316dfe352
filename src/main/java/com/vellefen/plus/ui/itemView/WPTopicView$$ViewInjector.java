/*
 * Binds the topic name TextView into a WPTopicView, throwing an IllegalStateException when it is
 * missing from source, and clears it in reset.
 */
package com.vellefen.plus.ui.itemView;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.vellefen.plus.R;

public class WPTopicView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, WPTopicView target, Object source) {
    View view;
    view = finder.findById(source, R.id.topic_name);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296755' for field 'mTopicName' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mTopicName = (TextView) view;
  }

  public static void reset(WPTopicView target) {
    target.mTopicName = null;
  }
}
