/*
 * Drives a Weibo web sign-in and passes the token on to AccountsManager. onCreate calls authorize,
 * whose listener hands Weibo's answer to onAuthorized on success and closes the screen on cancel
 * or error. onAuthorized turns the token's lifetime into an absolute expiry time, caches the token
 * in StaticCache, packs it into a BindInfo and asks AccountsManager to continue, reporting back to
 * mHandler, which always closes the screen. Subclasses override authorize to reach onAuthorized
 * another way.
 */
package com.vellefen.plus.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.vellefen.plus.BaseFragment;
import com.vellefen.plus.R;
import com.vellefen.plus.StaticCache;
import com.vellefen.plus.manager.AccountsManager;
import com.vellefen.plus.model.BindInfo;

/**
 * Signs in with a Sina Weibo account through the Weibo sign-in. With the token Weibo sends back,
 * AccountsManager fetches the Weibo user and signs in to (or registers with) the app's server; the
 * screen answers RESULT_OK and closes when that is done.
 */
public class SinaLoginActivity extends BaseActivity1 {

    /**
     * Callers started through showForResult receive this screen's answer under this request code.
     */
    static final int REQUEST_CODE = 2;
    static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";

    public static void showForResult(Activity activity) {
        activity.startActivityForResult(new Intent(activity, SinaLoginActivity.class), REQUEST_CODE);
    }

    public static void showForResult(BaseFragment fragment) {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), SinaLoginActivity.class), REQUEST_CODE);
    }

    /**
     * Message 1 from AccountsManager: signed in; 0: failed.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A failure replaces the RESULT_OK set in onAuthorized with RESULT_CANCELED; message 1
            // keeps RESULT_OK, and either way the screen closes.
            if (msg.what == 0) {
                Toast.makeText(SinaLoginActivity.this, R.string.sina_auth_overtime, Toast.LENGTH_SHORT).show();
                setResult(RESULT_CANCELED);
            }
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        authorize();
    }

    protected void authorize() {
        new WeiboAuth(this, SinaAuthManagerActivity.APP_KEY, REDIRECT_URL, SinaAuthManagerActivity.SCOPE)
                .authorize(new WeiboAuthListener() {
                    @Override
                    public void onComplete(Bundle values) {
                        onAuthorized(values);
                    }

                    @Override
                    public void onCancel() {
                        // No result is set here, so the caller gets Android's default
                        // RESULT_CANCELED.
                        finish();
                    }

                    @Override
                    public void onWeiboException(WeiboException e) {
                        finish();
                    }
                });
    }

    /**
     * Weibo's answer: "access_token", "expires_in" (seconds) and "uid"; without a token the user
     * refused.
     */
    protected void onAuthorized(Bundle values) {
        String token = values.getString("access_token");
        if (token == null) {
            finish();
            return;
        }
        // The expiry is an absolute time in milliseconds: "expires_in" of "3600" at time T gives T
        // + 3,600,000, kept as a string; a missing value yields the current time.
        String expiresTime = String.valueOf(System.currentTimeMillis() + Long.parseLong(values.getString("expires_in", "0")) * 1000);
        StaticCache.initSinaAccessToken(token, expiresTime);
        BindInfo bindInfo = new BindInfo();
        bindInfo.setOpenPlatformType(2);
        bindInfo.setAccessToken(token);
        bindInfo.setExpiredTiem(expiresTime);
        // Set before the server call, so it stands unless mHandler receives 0.
        setResult(RESULT_OK);
        AccountsManager.getInstance().getSinaUserInfo(mHandler, this, null, values.getString("uid"), bindInfo);
    }
}
