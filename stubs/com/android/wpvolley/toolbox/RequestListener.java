/*
 * Stand-in for com.android.wpvolley (see ../Request): the fork's own callback for a request's
 * result or failure.
 */
package com.android.wpvolley.toolbox;

import com.android.wpvolley.VolleyError;

public interface RequestListener<T> {

    void onResponse(T response);

    void onErrorResponse(VolleyError error);
}
