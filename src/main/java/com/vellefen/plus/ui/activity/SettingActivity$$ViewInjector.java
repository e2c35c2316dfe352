/*
 * Binds SettingActivity's list, title and logout views by id, assigns the three fields, and
 * attaches click listeners that call loginOut and back. inject runs during onCreate before
 * initView reads the fields, and reset nulls them afterwards.
 */
package com.vellefen.plus.ui.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.vellefen.plus.R;

public class SettingActivity$$ViewInjector {
  /**
   * A missing view throws IllegalStateException naming its field or method, so the layout must
   * contain all four ids.
   */
  public static void inject(ButterKnife.Finder finder, final SettingActivity target, Object source) {
    View view;
    view = finder.findById(source, R.id.setting_list);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296478' for field 'settingList' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.settingList = (ListView) view;
    view = finder.findById(source, R.id.setting_title);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296476' for field 'setting_title' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.setting_title = (TextView) view;
    view = finder.findById(source, R.id.setting_loginout);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296477' for field 'mLoginOut' and method 'loginOut' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mLoginOut = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0) {
          target.loginOut();
        }
      });
    // The back button only gets a listener and is not stored, so reset leaves it out.
    view = finder.findById(source, R.id.title_back);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296375' for method 'back' was not found. If this view is optional add '@Optional' annotation.");
    }
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0) {
          target.back();
        }
      });
  }

  public static void reset(SettingActivity target) {
    target.settingList = null;
    target.setting_title = null;
    target.mLoginOut = null;
  }
}
