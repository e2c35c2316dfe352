package com.vellefen.plus.network;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.vellefen.plus.WApplication;

/**
 * The WeChat sign-in: the authorization code is traded for WeChat's token, then that token signs
 * in to the app's server.
 */
public class VellefenWxApi {

    public static final String APP_ID = "YOUR_WEIXIN_APP_ID";
    public static final String APP_SECRET = "YOUR_WEIXIN_APP_SECRET";

    private static final String API_WeixinLogin = "account/weixin_login";

    /**
     * The reply is WeChat's JSON: the token and openid, or errcode and errmsg.
     */
    public static void getAccessToken(String code, FutureCallback<String> callback) {
        String url = VellefenPlusApi.serverUrl("https://api.weixin.qq.com/sns/oauth2/access_token")
                + "?appid=" + APP_ID + "&secret=" + APP_SECRET + "&code=" + code + "&grant_type=authorization_code";
        Ion.with(WApplication.getContext()).load(url).asString().setCallback(callback);
    }

    /**
     * The reply is the account, as for a Sina sign-in.
     */
    public static void LoginByWeixin(String accessToken, String openid, long expiresIn, FutureCallback<String> callback) {
        Ion.with(WApplication.getContext())
                .load("POST", VellefenPlusApi.getLomoSSLV1WithPath(API_WeixinLogin))
                .setBodyParameter(VellefenPlusApi.ParamsKey.ACCESS_TOKEN, accessToken)
                .setBodyParameter(VellefenPlusApi.ParamsKey.UID, openid)
                .setBodyParameter(VellefenPlusApi.ParamsKey.EXPIRES_IN, String.valueOf(expiresIn))
                .setBodyParameter(VellefenPlusApi.ParamsKey.CONSUMER_KEY, "YOUR_CONSUMER_KEY")
                .asString().setCallback(callback);
    }
}
