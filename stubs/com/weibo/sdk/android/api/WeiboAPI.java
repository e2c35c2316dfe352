/*
 * Stand-in for the old Sina Weibo Android SDK 2.x (not served): the base of the API classes, which
 * send each call through AsyncWeiboRunner.
 */
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.AsyncWeiboRunner;
import com.weibo.sdk.android.net.RequestListener;

public abstract class WeiboAPI {

    public enum FRIEND_TYPE { ATTENTIONS }

    public enum RANGE { ATTENTIONS }

    static final String API_SERVER = "https://api.weibo.com/2";

    public WeiboAPI(Oauth2AccessToken token) {
    }

    void request(String path, RequestListener listener) {
        AsyncWeiboRunner.request(API_SERVER + path, null, null, listener);
    }
}
