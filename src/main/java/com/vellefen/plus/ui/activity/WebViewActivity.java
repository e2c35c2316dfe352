/*
 * Opens a platform's sign-in page in a WebView and watches each navigation for the redirect that
 * carries the result. For most platforms the token, user id and lifetime come straight from that
 * redirect URL. For Twitter the verifier is first exchanged for an access token on a background
 * thread, using the request token passed in when the screen was started. Both paths end in bind,
 * which stores the binding, registers it with the current account and closes the screen.
 */
package com.vellefen.plus.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vellefen.plus.StaticCache;
import com.vellefen.plus.manager.AccountsManager;
import com.vellefen.plus.manager.BindInfoManager;
import com.vellefen.plus.model.BindInfo;
import com.vellefen.plus.util.CommonUtil;
import com.vellefen.plus.util.LogUtil;

import java.util.Date;

import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Binds a sharing platform on its own sign-in page (OAuth). The platform type is the request code
 * (3 QZone, 4 Tencent Weibo, 5 Douban, 8 Twitter, which also passes its request token). When the
 * page sends the browser back with a token, or Twitter with a verifier, the platform is bound to
 * the current account and the result is RESULT_OK.
 */
public class WebViewActivity extends BaseActivity1 {

    /**
     * The platform type from the "type" extra; 8 selects the Twitter exchange, and every other
     * value reads the token from the URL.
     */
    private int mType;

    /**
     * The request code is the platform type, so the caller's onActivityResult can tell which
     * platform was bound.
     */
    public static void show(Activity activity, String url, int type) {
        activity.startActivityForResult(intent(activity, url, type, null, null), type);
    }

    public static void show(Fragment fragment, String url, int type) {
        fragment.startActivityForResult(intent(fragment.getActivity(), url, type, null, null), type);
    }

    /**
     * The token overloads carry the Twitter request token and secret that onAuthorized uses later.
     */
    public static void show(Activity activity, String url, int type, String token, String tokenSecret) {
        activity.startActivityForResult(intent(activity, url, type, token, tokenSecret), type);
    }

    public static void show(Fragment fragment, String url, int type, String token, String tokenSecret) {
        fragment.startActivityForResult(intent(fragment.getActivity(), url, type, token, tokenSecret), type);
    }

    /**
     * Without a token the "token" and "token_secret" extras are stored as null.
     */
    private static Intent intent(Context context, String url, int type, String token, String tokenSecret) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("type", type);
        intent.putExtra("token", token);
        intent.putExtra("token_secret", tokenSecret);
        return intent;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 0 when the extra is absent.
        mType = getIntent().getIntExtra("type", 0);
        // The WebView is built in code and used as the whole content view; no layout is inflated.
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // JavaScript is on because sign-in pages rely on it to submit and redirect.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the callback URL itself. Every
                // other URL returns false and loads normally.
                Bundle values = parseUrl(url);
                if (values.containsKey("access_token") || values.containsKey("oauth_verifier")) {
                    onAuthorized(values);
                    return true;
                }
                return false;
            }
        });
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    /**
     * The parameters of a url, from its query and its fragment.
     */
    static Bundle parseUrl(String url) {
        Bundle values = new Bundle();
        Uri uri = Uri.parse(url);
        for (String part : new String[] { uri.getEncodedQuery(), uri.getEncodedFragment() }) {
            if (part == null) {
                continue;
            }
            for (String pair : part.split("&")) {
                int i = pair.indexOf('=');
                // Pairs with no '=' or an empty name are skipped. A value may be empty, as in
                // "a=".
                if (i > 0) {
                    values.putString(Uri.decode(pair.substring(0, i)), Uri.decode(pair.substring(i + 1)));
                }
            }
        }
        return values;
    }

    private void onAuthorized(final Bundle values) {
        // Non-Twitter platforms can be bound at once from the URL values.
        if (mType != 8) {
            // An absent expires_in becomes 0, which bind treats as no expiry.
            long expiresIn = Long.parseLong(values.getString("expires_in", "0"));
            // The user id is taken from "openid", or from "uid" when openid is absent, and is null
            // if neither is present.
            bind(values.getString("access_token"), null, values.getString("openid", values.getString("uid")), expiresIn);
            return;
        }
        // The access-token exchange is a network call, so it runs off the UI thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    RequestToken requestToken = new RequestToken(getIntent().getStringExtra("token"), getIntent().getStringExtra("token_secret"));
                    final AccessToken token = CommonUtil.getTwitter().getOAuthAccessToken(requestToken, values.getString("oauth_verifier"));
                    // bind updates stores and finishes the activity, so it is posted back to the
                    // UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Twitter tokens carry no lifetime, so 0 is passed and no expiry time
                            // is stored.
                            bind(token.getToken(), token.getTokenSecret(), String.valueOf(token.getUserId()), 0);
                        }
                    });
                } catch (Exception e) {
                    // No result is set before finishing, so the caller receives RESULT_CANCELED.
                    LogUtil.errorLog(WebViewActivity.this, "onAuthorized", "twitter access token failed " + e);
                    finish();
                }
            }
        }.start();
    }

    /**
     * Keeps the binding (replacing an earlier one of the platform), sends it to the server and
     * answers RESULT_OK. expiresIn is in seconds; 0 means it does not run out.
     */
    private void bind(String token, String secret, String uid, long expiresIn) {
        // The open-platform type is the request code given at start.
        BindInfo bindInfo = new BindInfo();
        bindInfo.setOpenPlatformType(mType);
        bindInfo.setAccessToken(token);
        bindInfo.setAccessSecret(secret);
        bindInfo.setPlatformUid(uid);
        // The same uid fills both the platform uid and the open id.
        bindInfo.setOpenId(uid);
        // Converts seconds to an absolute time. For example, 3600 stores the moment one hour after
        // now, formatted as "yyyy-MM-dd HH:mm:ss".
        if (expiresIn > 0) {
            bindInfo.setExpiredTiem(CommonUtil.getDateStr("yyyy-MM-dd HH:mm:ss", new Date(System.currentTimeMillis() + expiresIn * 1000)));
        }
        // Deleting before inserting leaves one stored binding per platform type.
        BindInfoManager.getInstance().deleteCurrentTypeBindInfo(mType);
        BindInfoManager.getInstance().insert(bindInfo);
        // Attaches the binding to the logged-in user named by StaticCache.currentUserId.
        AccountsManager.getInstance().bindAccount(StaticCache.currentUserId, bindInfo);
        setResult(RESULT_OK);
        finish();
    }
}
