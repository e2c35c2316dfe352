/*
 * Parses a Volley reply into an object of the requested class and hands it to the listener.
 * parseNetworkResponse first checks whether the body is a JSON object with an error_code and turns
 * that into a PlusVolleyError, and only then parses the body. parseNetworkError wraps HTTP
 * failures the same way, so listeners see server errors as one type.
 */
package com.vellefen.plus.network;

import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.wpvolley.Request;
import com.android.wpvolley.Response;
import com.vellefen.core.utils.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * A request whose reply is read into clazz with the app's Gson; String.class keeps the text. A
 * reply that carries "error_code", and any HTTP error, fail with a PlusVolleyError.
 */
public class GsonRequest<T> extends Request<T> {

    private final Class<T> mClazz;
    private final Response.Listener<T> mListener;

    public GsonRequest(String url, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(Method.GET, url, clazz, listener, errorListener);
    }

    public GsonRequest(int method, String url, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mClazz = clazz;
        mListener = listener;
    }

    @Override
    protected com.android.volley.Response<T> parseNetworkResponse(NetworkResponse response) {
        String json = bodyOf(response);
        try {
            Object value = new JSONTokener(json).nextValue();
            // Only a top-level object is checked; a JSON array, or an object without error_code,
            // falls through to parsing. For example, {"error_code":40001,"error_message":"bad"}
            // gives PlusVolleyError(40001, "bad"). optInt and optString give 0 and an empty string
            // when either key's value is missing.
            if (value instanceof JSONObject && ((JSONObject) value).has("error_code")) {
                JSONObject error = (JSONObject) value;
                return com.android.volley.Response.error(new PlusVolleyError(error.optInt("error_code"), error.optString("error_message")));
            }
        } catch (JSONException e) {
            // not JSON: handed on as it is
        }
        try {
            // String.class skips Gson and returns the body text as it is. Gson's syntax failures
            // are RuntimeExceptions, so they become a ParseError below.
            T result = mClazz == String.class ? mClazz.cast(json) : JsonUtil.getInstance().fromJson(json, mClazz);
            return com.android.volley.Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (RuntimeException e) {
            return com.android.volley.Response.error(new com.android.volley.ParseError(e));
        }
    }

    @Override
    protected com.android.volley.VolleyError parseNetworkError(com.android.volley.VolleyError error) {
        // Errors with no networkResponse, and errors already built by parseNetworkResponse, pass
        // unchanged. A 404 with an empty body becomes PlusVolleyError(ERROR_HTTP, "HTTP 404").
        if (error.networkResponse != null && !(error instanceof PlusVolleyError)) {
            String body = bodyOf(error.networkResponse);
            return new PlusVolleyError(PlusVolleyError.ERROR_HTTP, body.length() > 0 ? body : "HTTP " + error.networkResponse.statusCode);
        }
        return error;
    }

    @Override
    protected void deliverResponse(T response) {
        mListener.onResponse(response);
    }
}
