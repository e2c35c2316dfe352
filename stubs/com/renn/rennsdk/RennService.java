/*
 * Stand-in for the Renren Android SDK (not served). Renren can't be reached from this build and
 * nobody is signed in to it, so every call fails, on a worker thread, as a missing session does.
 */
package com.renn.rennsdk;

import com.renn.rennsdk.exception.RennException;

public class RennService {

    public void sendAsynRequest(final RennParam param, final RennExecutor.CallBack callBack) throws RennException {
        new Thread() {
            @Override
            public void run() {
                callBack.onFailed("invalid_token", "no Renren session for " + param.getClass().getSimpleName());
            }
        }.start();
    }
}
