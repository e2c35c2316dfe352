/*
 * Stand-in for the Sina Weibo SDK's token class (the SDK is not served): the token a Weibo
 * sign-in hands back, with the members the app calls.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {

    private String mUid = "";
    private String mToken = "";
    /**
     * When the token runs out, in epoch milliseconds.
     */
    private long mExpiresTime = 0;

    /**
     * The token in a sign-in result: "uid", "access_token" and "expires_in" (seconds from now).
     */
    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        if (values == null) {
            return null;
        }
        Oauth2AccessToken token = new Oauth2AccessToken();
        token.setUid(values.getString("uid"));
        token.setToken(values.getString("access_token"));
        String expiresIn = values.getString("expires_in");
        if (!TextUtils.isEmpty(expiresIn)) {
            token.setExpiresTime(System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000);
        }
        return token;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(mToken) && System.currentTimeMillis() < mExpiresTime;
    }

    public String getUid() {
        return mUid;
    }

    public void setUid(String uid) {
        mUid = uid;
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

    @Override
    public String toString() {
        return "uid: " + mUid + ", access_token: " + mToken + ", expires_in: " + mExpiresTime;
    }
}
