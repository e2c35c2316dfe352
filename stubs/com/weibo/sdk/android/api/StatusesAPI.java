/*
 * Stand-in for the old Sina Weibo Android SDK 2.x (not served): posting a status.
 */
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

public class StatusesAPI extends WeiboAPI {

    public StatusesAPI(Oauth2AccessToken token) {
        super(token);
    }

    /**
     * Content, lat and lon go unused; the real SDK sends them.
     */
    public void update(String content, String lat, String lon, RequestListener listener) {
        request("/statuses/update.json", listener);
    }

    public void upload(String content, String file, String lat, String lon, RequestListener listener) {
        request("/statuses/upload.json", listener);
    }

    public void uploadUrlText(String content, String url, String lat, String lon, RequestListener listener) {
        request("/statuses/upload_url_text.json", listener);
    }
}
