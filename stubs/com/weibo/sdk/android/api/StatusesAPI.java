/*
 * Stand-in for the old Sina Weibo Android SDK 2.x (not served): posting a status.
 */
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboParameters;
import com.weibo.sdk.android.net.RequestListener;

public class StatusesAPI extends WeiboAPI {

    public StatusesAPI(Oauth2AccessToken token) {
        super(token);
    }

    public void update(String content, String lat, String lon, RequestListener listener) {
        request(API_SERVER + "/statuses/update.json", status(content, lat, lon), "POST", listener);
    }

    public void upload(String content, String file, String lat, String lon, RequestListener listener) {
        WeiboParameters params = status(content, lat, lon);
        params.put("pic", file);
        request(API_SERVER + "/statuses/upload.json", params, "POST", listener);
    }

    public void uploadUrlText(String content, String url, String lat, String lon, RequestListener listener) {
        WeiboParameters params = status(content, lat, lon);
        params.put("url", url);
        request(API_SERVER + "/statuses/upload_url_text.json", params, "POST", listener);
    }

    private static WeiboParameters status(String content, String lat, String lon) {
        WeiboParameters params = new WeiboParameters();
        params.put("status", content);
        params.put("lat", lat);
        params.put("long", lon);
        return params;
    }
}
