/*
 * Stand-in for the Renren Android SDK (com.renn.rennsdk, not served): the client of the Renren
 * open platform. It signs nobody in, so login never calls the listener back.
 */
package com.renn.rennsdk;

import android.app.Activity;
import android.content.Context;

public class RennClient {

    public interface LoginListener {
        void onLoginSuccess();

        void onLoginCanceled();
    }

    private static RennClient sInstance;

    private AccessToken mAccessToken;
    private final RennService mService = new RennService();

    public static synchronized RennClient getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RennClient();
        }
        return sInstance;
    }

    public void init(String appId, String apiKey, String secretKey) {
    }

    public void setScope(String scope) {
    }

    public void setTokenType(String tokenType) {
    }

    public void login(Activity activity) {
    }

    public void setLoginListener(LoginListener listener) {
    }

    public Long getUid() {
        return null;
    }

    public AccessToken getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(AccessToken accessToken) {
        mAccessToken = accessToken;
    }

    public RennService getRennService() {
        return mService;
    }
}
