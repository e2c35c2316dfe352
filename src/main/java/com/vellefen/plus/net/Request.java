package com.vellefen.plus.net;

import com.vellefen.plus.vo.RequestParams;

/**
 * One request as TaskWrapper runs it: method, url, parameters, type (1 a reply to deliver, 3 a
 * file upload) and whether it is signed for the signed-in account. Handed back with the reply.
 */
public class Request {

    public String methods;
    public int type;
    public String url;
    public RequestParams params;
    public boolean isNeedLogin;

    public RequestParams getParams() {
        return params;
    }

    public String getUrl() {
        return url;
    }
}
