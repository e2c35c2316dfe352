package com.vellefen.plus.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.model.Account;
import com.vellefen.plus.system.AccountStore;

/**
 * Signs in with Sina Weibo and returns the token in the result's extras (uid, access_token,
 * expires_in): RESULT_OK when signed in, RESULT_CANCELED when cancelled, 1 when refused. The
 * current account, if any, keeps the token as its Weibo binding.
 */
public class SinaAuthManagerActivity extends Activity {

    public static final String APP_KEY = "YOUR_SINA_APP_KEY";
    public static final String REDIRECT_URL = "http://plus.vellefen.example/sina_callback";
    public static final String SCOPE = "friendships_groups_read,friendships_groups_write,statuses_to_me_read";

    /**
     * Whether the current account holds a Sina token that is still valid.
     */
    public static boolean isSessionValid() {
        Account account = AccountStore.getInstance().getCurrentAccount(WApplication.getContext());
        if (account == null) {
            return false;
        }
        Oauth2AccessToken token = account.getUserSettings().getSinaAccessToken();
        return token != null && token.isSessionValid();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new WeiboAuth(this, APP_KEY, REDIRECT_URL, SCOPE).authorize(new WeiboAuthListener() {
            @Override
            public void onComplete(Bundle values) {
                Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
                if (token == null || !token.isSessionValid()) {
                    setResult(1);
                    finish();
                    return;
                }
                // Signed in while an account is current: that account is now bound to Weibo.
                Account account = AccountStore.getInstance().getCurrentAccount(WApplication.getContext());
                if (account != null) {
                    account.getUserSettings().setBindSina(true);
                    account.getUserSettings().setSinaAccessToken(token);
                    AccountStore.getInstance().updateAccount(account, WApplication.getContext());
                }
                setResult(RESULT_OK, new Intent().putExtras(values));
                finish();
            }

            @Override
            public void onCancel() {
                setResult(RESULT_CANCELED);
                finish();
            }

            @Override
            public void onWeiboException(WeiboException e) {
                setResult(1);
                finish();
            }
        });
    }
}
