/*
 * Builds network connections for the older layer. getHttpClient makes one pooled Apache HttpClient
 * the first time it is asked, then hands that same instance to every later caller. Its https
 * sockets come from PlatformSslSocketFactory, which connects a plain socket and then wraps it in
 * the platform's TLS. getHttpUrlConnection instead opens a fresh HttpURLConnection on each call,
 * with the same timeouts as the client.
 */
package com.vellefen.plus.net;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;

/**
 * The connections of the older network layer: one HttpClient shared by the worker threads, and
 * an HttpURLConnection for uploads that report their progress.
 */
public class HttpWrapper {

    /**
     * Milliseconds, as both RequestConfig and HttpURLConnection take them: 30 s to connect and 60
     * s for a read to wait on data.
     */
    static final int CONNECT_TIMEOUT = 30000;
    static final int READ_TIMEOUT = 60000;

    /**
     * Made lazily inside the synchronized getter, so threads that race on the first call still
     * share one client.
     */
    private static HttpClient httpClient;

    /**
     * https goes through the platform's SSL sockets: the platform's own org.apache.http.conn.ssl
     * classes shadow the client's, so its SSLConnectionSocketFactory cannot load.
     */
    public static synchronized HttpClient getHttpClient() {
        if (httpClient == null) {
            PoolingHttpClientConnectionManager manager = new PoolingHttpClientConnectionManager(
                    RegistryBuilder.<ConnectionSocketFactory>create()
                            .register("http", PlainConnectionSocketFactory.getSocketFactory())
                            .register("https", new PlatformSslSocketFactory()).build());
            // The total and per-route limits are both the thread pool's size. Even when every pool
            // thread talks to the same host, each can hold its own connection instead of waiting
            // for another.
            manager.setMaxTotal(HttpThreadPool.MAX_POLL_SIZE);
            manager.setDefaultMaxPerRoute(HttpThreadPool.MAX_POLL_SIZE);
            httpClient = HttpClients.custom().setConnectionManager(manager)
                    .setDefaultRequestConfig(RequestConfig.custom().setConnectTimeout(CONNECT_TIMEOUT)
                            .setSocketTimeout(READ_TIMEOUT).build())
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
            // Needed before the connection's output stream can take the body that the caller
            // writes.
            con.setDoOutput(true);
        }
        return con;
    }

    static class PlatformSslSocketFactory implements LayeredConnectionSocketFactory {

        @Override
        public Socket createSocket(HttpContext context) throws IOException {
            // An unconnected plain socket. TLS is layered on only after connectSocket has reached
            // the host.
            return new Socket();
        }

        @Override
        public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
                                    InetSocketAddress localAddress, HttpContext context) throws IOException {
            // The TCP connection is made first through the plain factory, honouring connectTimeout
            // and localAddress. The TLS layer then goes over that connected socket, using the host
            // name from host so it can be checked against the certificate.
            Socket plain = PlainConnectionSocketFactory.getSocketFactory().connectSocket(connectTimeout, socket, host,
                    remoteAddress, localAddress, context);
            return createLayeredSocket(plain, host.getHostName(), remoteAddress.getPort(), context);
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context)
                throws IOException {
            // autoClose is true, so closing the SSL socket also closes the plain one beneath it.
            SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault())
                    .createSocket(socket, target, port, true);
            SSLParameters parameters = ssl.getSSLParameters();
            // Turns on host name checking in the handshake, so a certificate trusted by the
            // platform but issued for another host is refused.
            parameters.setEndpointIdentificationAlgorithm("HTTPS");
            ssl.setSSLParameters(parameters);
            // Handshaking here makes a certificate or protocol failure throw during the connect
            // step rather than on the first read or write.
            ssl.startHandshake();
            return ssl;
        }
    }
}
