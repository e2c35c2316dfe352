/*
 * Stand-in for com.android.wpvolley (see Request): the fork's error type, on the served Volley's.
 */
package com.android.wpvolley;

import com.android.volley.NetworkResponse;

public class VolleyError extends com.android.volley.VolleyError {

    public VolleyError(String message) {
        super(message);
    }

    public VolleyError(NetworkResponse response) {
        super(response);
    }

    static VolleyError wrap(com.android.volley.VolleyError error) {
        if (error instanceof VolleyError) {
            return (VolleyError) error;
        }
        VolleyError wrapped = error.networkResponse != null ? new VolleyError(error.networkResponse)
                : new VolleyError(error.getMessage() != null ? error.getMessage() : String.valueOf(error));
        wrapped.initCause(error);
        return wrapped;
    }
}
