/*
 * Stand-in for the old Sina Weibo Android SDK 2.x (com.weibo.sdk.android, not served): the token a
 * Weibo sign-in hands back, with the members the app calls.
 */
package com.weibo.sdk.android;

import android.text.TextUtils;

public class Oauth2AccessToken {

    private String mToken = "";
    /**
     * When the token runs out, in epoch milliseconds.
     */
    private long mExpiresTime = 0;

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(mToken) && System.currentTimeMillis() < mExpiresTime;
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        mToken = token;
    }

    public long getExpiresTime() {
        return mExpiresTime;
    }

    public void setExpiresTime(long expiresTime) {
        mExpiresTime = expiresTime;
    }
}
