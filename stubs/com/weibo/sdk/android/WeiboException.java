/*
 * Stand-in for the old Sina Weibo Android SDK 2.x (not served): the error a Weibo call reports.
 */
package com.weibo.sdk.android;

public class WeiboException extends Exception {

    private final int mStatusCode;

    public WeiboException(String message, int statusCode) {
        super(message);
        mStatusCode = statusCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }
}
