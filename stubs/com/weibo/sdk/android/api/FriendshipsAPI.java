/*
 * Stand-in for the old Sina Weibo Android SDK 2.x (not served): following a user.
 */
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

public class FriendshipsAPI extends WeiboAPI {

    public FriendshipsAPI(Oauth2AccessToken token) {
        super(token);
    }

    public void create(long uid, String screenName, RequestListener listener) {
        request("/friendships/create.json", listener);
    }
}
