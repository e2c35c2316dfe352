/*
 * Stand-in for com.android.wpvolley, a renamed Volley fork that no registry serves: it hands on to
 * the served Volley (com.mcxiaoke.volley). Errors reach the listener as this package's VolleyError.
 */
package com.android.wpvolley;

import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

public abstract class Request<T> extends com.android.volley.Request<T> {

    public interface Method extends com.android.volley.Request.Method {
    }

    private final Response.ErrorListener mErrorListener;

    public Request(int method, String url, Response.ErrorListener listener) {
        super(method, url, null);
        mErrorListener = listener;
    }

    /**
     * The reply's body as text, in the charset its headers name (UTF-8 when they name none).
     */
    protected static String bodyOf(NetworkResponse response) {
        try {
            return new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return new String(response.data);
        }
    }

    @Override
    public void deliverError(com.android.volley.VolleyError error) {
        if (mErrorListener != null) {
            mErrorListener.onErrorResponse(VolleyError.wrap(error));
        }
    }
}
