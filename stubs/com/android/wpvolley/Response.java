/*
 * Stand-in for com.android.wpvolley (see Request): the fork's listener types.
 */
package com.android.wpvolley;

public class Response {

    public interface Listener<T> extends com.android.volley.Response.Listener<T> {
    }

    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }
}
