/*
 * Stand-in for the old Sina Weibo Android SDK 2.x (not served): how a Weibo call reports back.
 */
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.WeiboException;

import java.io.IOException;

public interface RequestListener {

    void onComplete(String response);

    void onIOException(IOException e);

    void onError(WeiboException e);
}
