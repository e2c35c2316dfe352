/*
 * Stand-in for the QQ open SDK's session (the SDK is not served): there is no session to end.
 */
package com.tencent.connect.auth;

import android.content.Context;

public class QQAuth {

    public static QQAuth createInstance(String appId, Context context) {
        return new QQAuth();
    }

    public void logout(Context context) {
    }
}
