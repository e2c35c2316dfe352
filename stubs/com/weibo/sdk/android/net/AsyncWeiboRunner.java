/*
 * Stand-in for the old Sina Weibo Android SDK 2.x (not served). Weibo can't be reached from this
 * build and nobody is signed in to it, so every call is answered, on a worker thread, with the
 * error Weibo gives a missing session.
 */
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;

public class AsyncWeiboRunner {

    public static void request(final String url, WeiboParameters params, String httpMethod, final RequestListener listener) {
        new Thread() {
            @Override
            public void run() {
                listener.onError(new WeiboException("no Weibo session for " + url, 21332));
            }
        }.start();
    }
}
