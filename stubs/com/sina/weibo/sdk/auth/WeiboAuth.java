/*
 * Stand-in for the Sina Weibo SDK's sign-in (the SDK and the Weibo service can't be had here). It
 * never signs anybody in: it answers as the service does when the user refuses the app access.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

import com.sina.weibo.sdk.exception.WeiboException;

public class WeiboAuth {

    public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
    }

    public void authorize(WeiboAuthListener listener) {
        listener.onWeiboException(new WeiboException("access_denied"));
    }
}
