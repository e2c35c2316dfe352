/*
 * Binds the login screen's views to the fields of a LoginDialogActivity and routes their clicks to
 * its handler methods. inject looks up each view by resource id through the given finder, in a
 * fixed order. It throws IllegalStateException as soon as any view is absent; otherwise it casts
 * the view, stores it and, for clickable views, installs a listener that calls the matching method
 * on the target. The forget and weixin views are only wired to listeners and never stored. reset
 * nulls the stored fields, so inject must have run against a laid-out source before the fields are
 * used.
 */
package com.vellefen.plus.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.vellefen.plus.R;

public class LoginDialogActivity$$ViewInjector {
    /**
     * source is what the finder searches (the activity itself when reached through
     * ButterKnife.inject(this)), while target receives the fields. Each listener captures target
     * as final, so every click reaches this same activity instance.
     */
    public static void inject(ButterKnife.Finder finder, final com.vellefen.plus.ui.activity.LoginDialogActivity target, Object source) {
        View view;
        view = finder.findById(source, R.id.login_dialog_way_layout);
        // A null lookup means the current layout lacks this id. Throwing here aborts injection
        // part way, so every field assigned after this point stays null.
        if (view == null) {
            throw new IllegalStateException("Required view with id '" + "2131296535" + "' for field 'mWayLayout' was not found. If this view is optional add '@Optional' annotation.");
        }
        // The cast fails with ClassCastException if the id resolves to a view of a different
        // widget type.
        target.mWayLayout = (android.widget.LinearLayout) view;
        view = finder.findById(source, R.id.login_dialog_sina_btn);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" + "2131296536" + "' for field 'mSina_btn' and method 'clickOnSina' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.mSina_btn = (android.widget.Button) view;
        // The listener ignores the clicked view p0 and only forwards to clickOnSina; the same
        // pattern repeats for every wired view below.
        view.setOnClickListener(
            new android.view.View.OnClickListener() {
              @Override public void onClick(
                  android.view.View p0
              ) {
                target.clickOnSina();
              }
            }
        );
        view = finder.findById(source, R.id.login_dialog_vellefen_btn);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" + "2131296538" + "' for field 'mVellefen_btn' and method 'onWayVellefen' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.mVellefen_btn = (android.widget.Button) view;
        view.setOnClickListener(
            new android.view.View.OnClickListener() {
              @Override public void onClick(
                  android.view.View p0
              ) {
                target.onWayVellefen();
              }
            }
        );
        view = finder.findById(source, R.id.login_dialog_login_layout);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" + "2131296539" + "' for field 'mLoginLayout' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.mLoginLayout = (android.widget.LinearLayout) view;
        view = finder.findById(source, R.id.login_dialog_input_mail);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" + "2131296540" + "' for field 'mInputMail' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.mInputMail = (android.widget.EditText) view;
        view = finder.findById(source, R.id.login_dialog_input_password);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" + "2131296541" + "' for field 'mInputPassword' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.mInputPassword = (android.widget.EditText) view;
        view = finder.findById(source, R.id.login_dialog_login_btn);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" + "2131296542" + "' for field 'mLogin_btn' and method 'clickOnVellefen' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.mLogin_btn = (android.widget.Button) view;
        view.setOnClickListener(
            new android.view.View.OnClickListener() {
              @Override public void onClick(
                  android.view.View p0
              ) {
                target.clickOnVellefen();
              }
            }
        );
        view = finder.findById(source, R.id.login_dialog_close);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" + "2131296544" + "' for field 'mClose' and method 'clickOnClose' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.mClose = (android.widget.ImageView) view;
        view.setOnClickListener(
            new android.view.View.OnClickListener() {
              @Override public void onClick(
                  android.view.View p0
              ) {
                target.clickOnClose();
              }
            }
        );
        // No field is assigned for this view: after injection, only its listener keeps the link to
        // clickOnForget.
        view = finder.findById(source, R.id.login_dialog_forget);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" + "2131296543" + "' for method 'clickOnForget' was not found. If this view is optional add '@Optional' annotation.");
        }
        view.setOnClickListener(
            new android.view.View.OnClickListener() {
              @Override public void onClick(
                  android.view.View p0
              ) {
                target.clickOnForget();
              }
            }
        );
        // Like the forget view, the weixin button is wired to weixinLogin but not stored.
        view = finder.findById(source, R.id.login_dialog_weixin_btn);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" + "2131296537" + "' for method 'weixinLogin' was not found. If this view is optional add '@Optional' annotation.");
        }
        view.setOnClickListener(
            new android.view.View.OnClickListener() {
              @Override public void onClick(
                  android.view.View p0
              ) {
                target.weixinLogin();
              }
            }
        );
    }

    /**
     * Clears exactly the eight fields that inject assigns. The click listeners stay attached to
     * the views and still hold the target.
     */
    public static void reset(com.vellefen.plus.ui.activity.LoginDialogActivity target) {
        target.mWayLayout = null;
        target.mSina_btn = null;
        target.mVellefen_btn = null;
        target.mLoginLayout = null;
        target.mInputMail = null;
        target.mInputPassword = null;
        target.mLogin_btn = null;
        target.mClose = null;
    }
}
