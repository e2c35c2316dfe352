/*
 * Stand-in for the old Sina Weibo Android SDK 2.x (not served): the users to @-mention.
 */
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

public class SearchAPI extends WeiboAPI {

    public SearchAPI(Oauth2AccessToken token) {
        super(token);
    }

    public void atUsers(String q, int count, FRIEND_TYPE type, RANGE range, RequestListener listener) {
        request("/search/suggestions/at_users.json", listener);
    }
}
