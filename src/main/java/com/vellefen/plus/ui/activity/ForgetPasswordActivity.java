package com.vellefen.plus.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * The page of the account server where a forgotten password is reset, in the in-app browser.
 */
public class ForgetPasswordActivity extends WebviewActivity {

    static final String FORGET_URL = "http://accounts.example/account/forget";

    public static void show(Activity activity) {
        Intent intent = new Intent(activity, ForgetPasswordActivity.class);
        intent.setData(new Uri.Builder().appendQueryParameter("url", FORGET_URL).build());
        activity.startActivity(intent);
    }
}
