/*
 * Stand-in for the old Sina Weibo Android SDK 2.x (not served): the users to @-mention.
 */
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboParameters;
import com.weibo.sdk.android.net.RequestListener;

public class SearchAPI extends WeiboAPI {

    public SearchAPI(Oauth2AccessToken token) {
        super(token);
    }

    public void atUsers(String q, int count, FRIEND_TYPE type, RANGE range, RequestListener listener) {
        WeiboParameters params = new WeiboParameters();
        params.put("q", q);
        params.put("count", String.valueOf(count));
        params.put("type", String.valueOf(type.ordinal()));
        params.put("range", String.valueOf(range.ordinal()));
        request(API_SERVER + "/search/suggestions/at_users.json", params, "GET", listener);
    }
}
