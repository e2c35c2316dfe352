/*
 * Stand-in for the old Sina Weibo Android SDK 2.x (not served): the base of the API classes, which
 * send each call through AsyncWeiboRunner with the token.
 */
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboParameters;
import com.weibo.sdk.android.net.AsyncWeiboRunner;
import com.weibo.sdk.android.net.RequestListener;

public abstract class WeiboAPI {

    public enum FRIEND_TYPE { ATTENTIONS }

    public enum RANGE { ATTENTIONS }

    static final String API_SERVER = "https://api.weibo.com/2";

    private final Oauth2AccessToken mToken;

    public WeiboAPI(Oauth2AccessToken token) {
        mToken = token;
    }

    void request(String url, WeiboParameters params, String method, RequestListener listener) {
        params.put("access_token", mToken.getToken());
        AsyncWeiboRunner.request(url, params, method, listener);
    }
}
