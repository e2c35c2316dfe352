package com.vellefen.plus.network;

import com.android.wpvolley.VolleyError;

/**
 * A failure that the server reported itself: errorCode is the code it gave, or ERROR_HTTP when
 * it answered with an HTTP error, the message then being its reply.
 */
public class PlusVolleyError extends VolleyError {

    public static final int ERROR_HTTP = -12312;

    public int errorCode;

    public PlusVolleyError(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }
}
