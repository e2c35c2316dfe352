/*
 * Runs one HTTP request as a Runnable, using the Request and ResponseWrapper placed in its public
 * fields before run is called. run sends POST requests of type 3 through execute, which streams a
 * multipart file upload over HttpURLConnection and reports progress block by block. Every other
 * request goes through httpclientExecute on the shared HttpClient. On POST, both paths add a
 * login-dependent Authorization header, a User-Agent header and a channel header, hand reply text
 * to the wrapper's response method, and report failures through onConnectedError.
 */
package com.vellefen.plus.net;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.vellefen.plus.ui.VellefenPlusApplication;
import com.vellefen.plus.util.CommonUtil;
import com.vellefen.plus.util.LogUtil;
import com.vellefen.plus.vo.RequestParams;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.FileEntity;
import org.apache.http.util.EntityUtils;

public class TaskWrapper implements Runnable {

    /**
     * Supplies the method, URL, parameters, type and login flag; run reads it without a null
     * check, so it must be set before the task runs.
     */
    public Request requestWrapper;
    /**
     * Receives the outcome; for a type-3 POST it must be an UploadResponseWrapper because execute
     * casts it.
     */
    public ResponseWrapper responseWrapper;

    @Override
    public void run() {
        String methods = requestWrapper.methods;
        /**
         * 上传文件时使用HttpURLConnection发送请求，以便回调上传进度
         */
        if ("POST".equalsIgnoreCase(methods)) {
            // Only a POST of type 3 takes the chunked upload path; a GET with type 3 still goes to
            // httpclientExecute.
            if (3 == requestWrapper.type) {
                execute(requestWrapper.methods, requestWrapper.url, responseWrapper, requestWrapper.params,
                        requestWrapper.type, requestWrapper.isNeedLogin);
            } else {
                httpclientExecute(requestWrapper.methods, requestWrapper.url, responseWrapper, requestWrapper.params,
                        requestWrapper.type, requestWrapper.isNeedLogin);
            }
        } else {
            httpclientExecute(requestWrapper.methods, requestWrapper.url, responseWrapper, requestWrapper.params,
                    requestWrapper.type, requestWrapper.isNeedLogin);
        }
    }

    public void httpclientExecute(String methods, String url, ResponseWrapper response, RequestParams params, int type,
                                     boolean isNeedLogin) {
        // The token is read before removal so the Bearer header below can still use it; removing
        // it first keeps it out of paramStr, so for douban URLs it is sent in the header and not
        // in the body or query string.
        String doubanAccessToken = params.getValue("access_token");
        if (url.indexOf("douban") > 0) {
            params.remove("access_token");
        }
        HttpUriRequest request = null;
        HttpClient client = HttpWrapper.getHttpClient();
        String paramStr = CommonUtil.generateParamsStr(params);
        LogUtil.debugLog(this, "httpclientExecute", "--request url and paramStr＝＝" + url + "?" + paramStr);
        if ("POST".equalsIgnoreCase(methods)) {
            HttpPost post = new HttpPost(url);
            HttpEntity entity;
            if (3 == type) {
                // For type 3 the whole file named by the "fileupload" parameter becomes the raw
                // body, and paramStr is not sent.
                File file = new File(params.getValue("fileupload"));
                LogUtil.debugLog(this, "", "fileName = " + file.getName());
                entity = new FileEntity(file, "binary/octet-stream");
            } else {
                entity = new ByteArrayEntity(paramStr.getBytes());
                post.setHeader("Content-Type", "application/x-www-form-urlencoded");
            }

            post.setEntity(entity); /* Post must set the entity. */

            // Authorization is chosen by URL substring: "twitter" gets an OAuth-style header from
            // CommonUtil, "douban" a Bearer token, and anything else the value of
            // buildHeaderString. GET requests get none of these headers here.
            if (isNeedLogin) {
                if (url.indexOf("twitter") > 0) {
                    post.setHeader("Authorization", CommonUtil.buildOauthHeaderString(methods, url, "<twitter_consumer_secret>&"));
                } else if (url.indexOf("douban") > 0) {
                    post.setHeader("Authorization", "Bearer " + doubanAccessToken);
                } else {
                    post.setHeader("Authorization", CommonUtil.buildHeaderString(methods, url));
                }
            }
            post.setHeader("User-Agent", VellefenPlusApplication.mUserAgent);

            // getChannel
            try {
                // The channel header comes from the app's UMENG_CHANNEL manifest metadata and is
                // added only when non-empty; a NameNotFoundException is logged and the request
                // still goes out.
                ApplicationInfo info = VellefenPlusApplication.context.getPackageManager().getApplicationInfo(
                        VellefenPlusApplication.context.getPackageName(), PackageManager.GET_META_DATA);
                String msg = info.metaData.getString("UMENG_CHANNEL"); // 获取友盟渠道
                if (msg != null && msg.length() > 0) {
                    post.setHeader("channel", msg);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            request = post;
        } else {
            try {
                // GET parameters are appended as a query string; with no parameters the URL is
                // left unchanged.
                if (!TextUtils.isEmpty(paramStr)) {
                    // get请求的参数传在了地址后
                    url = url + "?" + paramStr;
                }
                // Requests to this geocode URL wait one second before being built; an interrupt is
                // only logged and the request continues.
                if (url.indexOf("http://maps.googleapis.com/maps/api/geocode/json") > -1) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                LogUtil.debugLog(this, "httpclientExecute", "get url==" + url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            request = new HttpGet(url);
        }
        try {
            HttpResponse httpResponse = client.execute(request);
            int code = httpResponse.getStatusLine().getStatusCode();

            // The location header is only logged; this method does not follow it.
            Header[] header = httpResponse.getHeaders("location");
            if (header != null && header.length > 0) {
                LogUtil.debugLog(this, "httpClient", "--header[0].getValue()==" + header[0].getValue());
            }
            // Only status 200 counts as success, and only type 1 reads the body and calls
            // response; for any other type a 200 reply produces no callback.
            if (code == HttpStatus.SC_OK) {
                switch (type) {
                    case 1:
                        String respStr = EntityUtils.toString(httpResponse.getEntity());
                        LogUtil.debugLog(this, "httpclientExecute", "--request url:" + requestWrapper.getUrl()
                                + "--respStr==" + respStr);
                        response.response(respStr, requestWrapper);
                        break;
                }
            } else {
                // For a 404 whose body is "not found", the error text becomes "resp
                // status==404,msg==not found".
                StringBuilder exceptionMsg = new StringBuilder();
                exceptionMsg.append("resp status==").append(code).append(",msg==")
                        .append(EntityUtils.toString(httpResponse.getEntity()));
                response.onConnectedError(exceptionMsg.toString());
            }
        } catch (SocketTimeoutException e) {
            response.onConnectedError(e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            response.onConnectedError(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 以multipart方式上传文件，并回调上传进度
     */
    public void execute(String methods, String urlStr, ResponseWrapper response, RequestParams params, int type,
                           boolean isNeedLogin) {
        // The cast runs before the try block, so a wrapper that is not an UploadResponseWrapper
        // makes a ClassCastException leave run instead of reaching onConnectedError.
        UploadResponseWrapper uploadResponse = (UploadResponseWrapper) response;
        HttpURLConnection con = null;
        OutputStream out = null;
        int respCode = 0;
        try {
            File file = new File(params.getValue("fileupload"));
            // The file path is removed so it is not repeated as a plain text part in the form
            // fields written after the file.
            params.remove("fileupload");
            String doubanAccessToken = params.getValue("access_token");
            // Unlike httpclientExecute, the token is removed whenever present, for any URL; only
            // douban URLs then send it, as a header.
            if (!TextUtils.isEmpty(doubanAccessToken)) {
                params.remove("access_token");
            }
            String paramStr = null;
            // paramStr stays null for non-POST methods; either way it is handed to
            // getHttpUrlConnection.
            if ("POST".equalsIgnoreCase(methods)) {
                paramStr = CommonUtil.generateParamsStr(params);
            }
            LogUtil.debugLog(this, "execute", "request url and paramStr＝＝" + urlStr + "?" + paramStr);
            con = HttpWrapper.getHttpUrlConnection(methods, urlStr, paramStr);
            if ("POST".equalsIgnoreCase(methods)) {
                if (3 == type) {
                    // The boundary in this header must match the "--" delimiters written into the
                    // body below, or the server cannot split the multipart parts.
                    con.setRequestProperty("Content-Type", "multipart/form-data;boundary=323423432");
                    con.setRequestProperty("Accept", "image/gif,image/x-xbitmap,image/jpeg,image/pjpeg,image/png,*/*");
                    if (isNeedLogin) {
                        if (urlStr.indexOf("douban") == -1) {
                            con.setRequestProperty("Authorization", CommonUtil.buildHeaderString(methods, urlStr));
                        } else {

                            LogUtil.debugLog(this, "", "--doubanAccessToken===***");
                            con.setRequestProperty("Authorization", "Bearer " + doubanAccessToken);
                        }
                    }
                    con.setRequestProperty("User-Agent", VellefenPlusApplication.mUserAgent);
                    // getChannel
                    ApplicationInfo info = VellefenPlusApplication.context.getPackageManager().getApplicationInfo(
                            VellefenPlusApplication.context.getPackageName(), PackageManager.GET_META_DATA);
                    String msg = info.metaData.getString("UMENG_CHANNEL"); // 获取友盟渠道
                    if (msg != null && msg.length() > 0) {
                        con.setRequestProperty("channel", msg);
                    }
                    // getOutputStream comes only after every request property is set, because
                    // HttpURLConnection rejects new headers once the connection is made.
                    out = con.getOutputStream();
                    // 待上传文件写入byte
                    FileInputStream fis = new FileInputStream(file);
                    // The whole file is read into one array and its length is cast to int, so the
                    // file must fit in memory and stay under Integer.MAX_VALUE bytes.
                    int length = (int) file.length();
                    byte[] fileByte = new byte[length];
                    fis.read(fileByte);
                    fis.close();
                    // 写入上传文件的Header
                    StringBuffer headStr = new StringBuffer();
                    headStr.append("--");
                    headStr.append("323423432\r\n");
                    // douban URLs name the file part "image" and repeat the Bearer token as a part
                    // header; other URLs name it "fileupload". Every part is labelled image/jpeg.
                    if (urlStr.indexOf("douban") > -1) {
                        headStr.append("Authorization: Bearer " + doubanAccessToken + "\r\n");
                        headStr.append("Content-Disposition: form-data; name=\"image\"; filename=" + "\"" + file.getName()
                                + "\"\r\n");
                    } else {
                        headStr.append("Content-Disposition: form-data; name=\"fileupload\"; filename=" + "\""
                                + file.getName() + "\"\r\n");
                    }
                    headStr.append("Content-Type: image/jpeg \r\n\r\n");
                    LogUtil.debugLog(this, "", "header param<--" + headStr.toString() + "-->");
                    // Header写入output
                    out.write(headStr.toString().getBytes());
                    // 分块写入进度
                    int offset = 0;
                    // The file goes out as 98 equal blocks plus a remainder. For length 1000,
                    // cacheSize is 10, so the loop writes 980 bytes and the last 20 follow it.
                    // Below 98 bytes cacheSize is 0, so the remainder step writes every byte while
                    // progress still counts up.
                    int blockCount = 98;
                    // 每次写入的Byte长度
                    int cacheSize = length / blockCount;
                    int leftCacheSize = length % blockCount;
                    LogUtil.debugLog(this, "", "file.getPath()==" + file.getPath() + ",length==" + length);
                    for (int i = 0; i < blockCount; i++) {
                        LogUtil.debugLog(this, "", "offset==" + offset + ",cacheSize==" + cacheSize);
                        // When getNetWorkType returns 3, each block waits 50 ms before it is
                        // written.
                        if (CommonUtil.getNetWorkType() == 3) {
                            Thread.sleep(50);
                        }

                        out.write(fileByte, offset, cacheSize);
                        offset += cacheSize;
                        // Progress is the block index, 0 to 97, not a byte percentage;
                        // UploadResponseWrapper raises it to 100 on success.
                        uploadResponse.uploadProgress(i);
                    }
                    // 最后一次-剩余的字节数
                    if (leftCacheSize > 0) {
                        out.write(fileByte, offset, leftCacheSize);
                    }
                    // 写入普通表单
                    StringBuffer paramsBuffer = new StringBuffer();
                    // Each remaining parameter becomes its own text part after the file; the
                    // closing delimiter with the trailing "--" ends the body and must come last.
                    for (int j = 0; j < params.size(); j++) {
                        paramsBuffer.append("\r\n--323423432\r\n");
                        paramsBuffer.append("Content-Disposition: form-data; name=\"" + params.getKey(j) + "\"");
                        paramsBuffer.append("\r\n\r\n");
                        paramsBuffer.append(params.getValue(params.getKey(j)));
                    }
                    paramsBuffer.append("\r\n--323423432--\r\n");
                    LogUtil.debugLog(this, "", "body param<--" + paramsBuffer + "-->");
                    out.write(paramsBuffer.toString().getBytes());
                } else {
                    // This plain form body serves only non-type-3 POSTs, which run never sends to
                    // this method.
                    out = con.getOutputStream();
                    out.write(paramStr.getBytes());
                }
                out.flush();
            }
            // getResponseCode completes the exchange, and the code is only logged. For a status of
            // 400 or above, getInputStream throws, so the catch block reports the failure through
            // onConnectedError.
            respCode = con.getResponseCode();
            LogUtil.debugLog(this, "http resp", "code==" + respCode);
            InputStream in = con.getInputStream();

            StringBuffer sb = new StringBuffer();
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String line;
            // readLine strips line terminators, so a multi-line reply is joined into one string
            // without separators.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            LogUtil.debugLog(this, "execute", "--request url:" + requestWrapper.getUrl() + "--respStr==" + sb);
            uploadResponse.response(sb.toString(), requestWrapper);
        } catch (Exception e) {
            LogUtil.debugLog(this, "http resp", "e.getmessage==" + e.getMessage());
            e.printStackTrace();
            uploadResponse.onConnectedError(e.getMessage());
        } finally {
            // The output stream and the connection are released whether the upload succeeded or
            // failed.
            try {
                if (out != null) {
                    out.close();
                }
                if (con != null) {
                    con.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
