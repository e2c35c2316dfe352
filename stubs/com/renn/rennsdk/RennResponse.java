/*
 * Stand-in for the Renren Android SDK (not served): the answer to a call, as text.
 */
package com.renn.rennsdk;

public class RennResponse {

    private final String mResponse;

    public RennResponse(String response) {
        mResponse = response;
    }

    @Override
    public String toString() {
        return "RennResponse [response=" + mResponse + "]";
    }
}
