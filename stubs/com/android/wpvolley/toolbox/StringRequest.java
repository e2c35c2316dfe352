/*
 * Stand-in for com.android.wpvolley (see ../Request): a request whose result is the body as text.
 */
package com.android.wpvolley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.wpvolley.Request;
import com.android.wpvolley.Response;

public class StringRequest extends Request<String> {

    private final Response.Listener<String> mListener;

    public StringRequest(int method, String url, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }

    @Override
    protected com.android.volley.Response<String> parseNetworkResponse(NetworkResponse response) {
        return com.android.volley.Response.success(bodyOf(response), HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        mListener.onResponse(response);
    }
}
