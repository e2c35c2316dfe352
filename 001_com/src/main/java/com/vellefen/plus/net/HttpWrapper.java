package com.vellefen.plus.net;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClients;

/**
 * The connections of the older network layer: one HttpClient shared by the worker threads, and
 * an HttpURLConnection for uploads that report their progress.
 */
public class HttpWrapper {

    static final int CONNECT_TIMEOUT = 30000;
    static final int READ_TIMEOUT = 60000;

    private static HttpClient httpClient;

    public static synchronized HttpClient getHttpClient() {
        if (httpClient == null) {
            RequestConfig config = RequestConfig.custom().setConnectTimeout(CONNECT_TIMEOUT)
                    .setSocketTimeout(READ_TIMEOUT).build();
            httpClient = HttpClients.custom().setDefaultRequestConfig(config)
                    .setMaxConnPerRoute(HttpThreadPool.MAX_POLL_SIZE).setMaxConnTotal(HttpThreadPool.MAX_POLL_SIZE)
                    .build();
        }
        return httpClient;
    }

    /**
     * A GET carries paramStr in its query; a POST opens for output, its body written by the caller.
     */
    public static HttpURLConnection getHttpUrlConnection(String methods, String urlStr, String paramStr)
            throws IOException {
        if (!"POST".equals(methods) && paramStr != null && paramStr.length() > 0) {
            urlStr = urlStr + "?" + paramStr;
        }
        HttpURLConnection con = (HttpURLConnection) new URL(urlStr).openConnection();
        con.setConnectTimeout(CONNECT_TIMEOUT);
        con.setReadTimeout(READ_TIMEOUT);
        con.setRequestMethod(methods);
        con.setUseCaches(false);
        if ("POST".equals(methods)) {
            con.setDoOutput(true);
        }
        return con;
    }
}
