/*
 * Posts Sina Weibo statuses for the holder of an OAuth2 access token: plain text, text with an
 * image URL, or text with a local image file. Each public method builds a RequestParams form, adds
 * the token read from the stored Oauth2AccessToken at call time, and runs
 * UploadClient.addSSLSocket on the shared client. It then posts to the endpoint as returned by
 * VellefenPlusApi.serverUrl. Results reach the caller only through the AsyncHttpResponseHandler it
 * passes in.
 */
package com.sina.weibo.sdk.openapi;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.vellefen.plus.network.UploadClient;
import com.vellefen.plus.network.VellefenPlusApi;
import com.vellefen.plus.system.UIManager;

import java.io.File;
import java.io.FileNotFoundException;

public class VellefenSinaApi {
    private static final String API_UPLOAD_STATUSES = "https://api.weibo.com/2/statuses/update.json";
    protected static final String KEY_ACCESS_TOKEN = "access_token";

    private Oauth2AccessToken mAccessToken;
    /**
     * Static, so one client is shared by every instance of this class and every request it sends.
     */
    private static AsyncHttpClient client = new AsyncHttpClient() ;

    public VellefenSinaApi(Oauth2AccessToken accessToken) {
        mAccessToken = accessToken;
    }

    public void uploadUrlText(String status, String url, String lat, String lon, AsyncHttpResponseHandler listener) {
        UploadClient.addSSLSocket(client) ;
        String API_UPLOAD_PIC_URL_TEXT = "https://api.weibo.com/2/statuses/upload_url_text.json";
        RequestParams params = buildUpdateParams(status, lat, lon);
        params.put("url", url);
        params.put(KEY_ACCESS_TOKEN, mAccessToken.getToken());
        client.post(VellefenPlusApi.serverUrl(API_UPLOAD_PIC_URL_TEXT), params, listener);
    }

    public void upload(String status, String filePath, String lat, String lon, AsyncHttpResponseHandler listener) {
        UploadClient.addSSLSocket(client) ;
        String API_UPLOAD_PIC = "https://api.weibo.com/2/statuses/upload.json";
        RequestParams params = buildUpdateParams(status, lat, lon);
        try {
            // If the file is missing, a toast is shown, the listener gets a failure and the method
            // returns before posting.
            params.put("pic", new File(filePath));
        } catch (FileNotFoundException e) {
            UIManager.getInstance().showNoticeToast("图片丢失", 0);
            // The failure carries status 0 with no headers or body and is followed by a finish
            // message, so the listener gets the same failure-then-finish sequence a failed request
            // would give it.
            listener.sendFailureMessage(0, null, null, e);
            listener.sendFinishMessage();
            return;
        }
        params.put(KEY_ACCESS_TOKEN, mAccessToken.getToken());
        client.post(VellefenPlusApi.serverUrl(API_UPLOAD_PIC), params, listener);
    }

    /**
     * Sends only the status text and the token to the plain update endpoint, with no coordinates.
     */
    public void upLoadStatuses(String status, AsyncHttpResponseHandler listener) {
        UploadClient.addSSLSocket(client) ;
        RequestParams params = new RequestParams();
        params.put("status", status);
        params.put(KEY_ACCESS_TOKEN, mAccessToken.getToken());
        client.post(VellefenPlusApi.serverUrl(API_UPLOAD_STATUSES), params, listener);
    }

    /**
     * Shared by the two upload methods; the longitude goes under the key "long", not "lon".
     */
    private RequestParams buildUpdateParams(String status, String lat, String lon) {
        RequestParams params = new RequestParams() ;
        params.put("status", status);
        params.put("long", lon);
        params.put("lat", lat);
        return params;
    }

}
