/*
 * Posts one file as a multipart form through a single AsyncHttpClient shared by every upload.
 * uploadFile builds the form, adds an OAuth header only when asked and an account is signed in,
 * sets the SSL socket factory and starts the post. Every outcome reaches the caller's handler,
 * including a missing file, which is never sent.
 */
package com.vellefen.plus.network;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.MySSLSocketFactory;
import com.loopj.android.http.RequestParams;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.model.Account;
import com.vellefen.plus.network.util.RequestUtil;
import com.vellefen.plus.system.AccountStore;

import org.apache.http.Header;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.message.BasicHeader;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Uploads a file to the app's server as a multipart form, the file under "fileupload", signed
 * with the current account's OAuth header when asked. https goes through a socket factory that
 * validates the servers' certificates.
 */
public class UploadClient {

    private static AsyncHttpClient client = new AsyncHttpClient();

    public static void uploadFile(String filePath, String url, boolean shouldOAuth, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        try {
            // Adding the File checks that it exists. A missing file is reported through the
            // handler with status 0, no headers and no body, and nothing is posted.
            params.put(VellefenPlusApi.ParamsKey.FILEUPLOAD, new File(filePath));
        } catch (FileNotFoundException e) {
            handler.sendFailureMessage(0, null, null, e);
            return;
        }
        Header[] headers = null;
        Account account = AccountStore.getInstance().getCurrentAccount(WApplication.getContext());
        // A request that wants OAuth while no account is signed in is still sent, only without the
        // header.
        if (shouldOAuth && account != null) {
            headers = new Header[]{new BasicHeader(RequestUtil.OAUTH_HEADER_KEY,
                    RequestUtil.buildRequestHeader(url, account.getAccessToken(), account.getAccessTokenSecret()))};
        }
        addSSLSocket(client);
        client.post(WApplication.getContext(), url, headers, params, null, handler);
    }

    public static void addSSLSocket(AsyncHttpClient client) {
        client.setSSLSocketFactory(SSLSocketFactory.getSocketFactory());
    }
}
