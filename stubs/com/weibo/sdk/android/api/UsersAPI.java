/*
 * Stand-in for the old Sina Weibo Android SDK 2.x (not served): a user's profile.
 */
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

public class UsersAPI extends WeiboAPI {

    public UsersAPI(Oauth2AccessToken token) {
        super(token);
    }

    public void show(long uid, RequestListener listener) {
        request("/users/show.json", listener);
    }
}
