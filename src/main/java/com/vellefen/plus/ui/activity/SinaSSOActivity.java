package com.vellefen.plus.ui.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import com.vellefen.plus.BaseFragment;

/**
 * Signs in with Sina Weibo through the Weibo app on the phone (single sign-on), which answers
 * with the same token as the web page; without the app it falls back to the web page.
 */
public class SinaSSOActivity extends SinaLoginActivity {

    private static final int SSO_REQUEST = 32973;

    public static void startForResult(Activity activity) {
        activity.startActivityForResult(new Intent(activity, SinaSSOActivity.class), REQUEST_CODE);
    }

    public static void startForResult(BaseFragment fragment) {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), SinaSSOActivity.class), REQUEST_CODE);
    }

    @Override
    protected void authorize() {
        Intent intent = new Intent();
        intent.setClassName("com.sina.weibo", "com.sina.weibo.SSOActivity");
        intent.putExtra("appKey", "YOUR_WEIBO_APP_KEY");
        intent.putExtra("redirectUri", REDIRECT_URL);
        try {
            startActivityForResult(intent, SSO_REQUEST);
        } catch (ActivityNotFoundException e) {
            super.authorize();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SSO_REQUEST) {
            if (resultCode == RESULT_OK && data != null) {
                onAuthorized(data.getExtras() == null ? new Bundle() : data.getExtras());
            } else {
                finish();
            }
        }
    }
}
