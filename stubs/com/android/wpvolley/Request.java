/*
 * Stand-in for com.android.wpvolley, a renamed Volley fork that no registry serves: it hands on to
 * the served Volley (com.mcxiaoke.volley). Errors reach the listener as this package's VolleyError.
 */
package com.android.wpvolley;

public abstract class Request<T> extends com.android.volley.Request<T> {

    public interface Method extends com.android.volley.Request.Method {
    }

    private final Response.ErrorListener mErrorListener;

    public Request(int method, String url, Response.ErrorListener listener) {
        super(method, url, null);
        mErrorListener = listener;
    }

    @Override
    public void deliverError(com.android.volley.VolleyError error) {
        if (mErrorListener != null) {
            mErrorListener.onErrorResponse(VolleyError.wrap(error));
        }
    }
}
