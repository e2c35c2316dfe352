/*
 * Stand-in for the Renren Android SDK (not served): how a call reports back.
 */
package com.renn.rennsdk;

public class RennExecutor {

    public interface CallBack {
        void onSuccess(RennResponse response);

        void onFailed(String errorCode, String errorMessage);
    }
}
