/*
 * Holds WeChat's reply to the code exchange as Gson reads it. It is read-only, since it has no
 * setters.
 */
package com.vellefen.plus.model;

import com.google.gson.annotations.SerializedName;

/**
 * WeChat's answer to an authorization code: the token and the user's openid, or an error.
 */
public class WxAuthToken extends BaseType {

    /**
     * An int, so a reply without errcode reads 0 here. A reply that holds only errcode and errmsg
     * leaves accessToken and openid null.
     */
    @SerializedName("errcode")
    private int errcode;

    @SerializedName("errmsg")
    private String errmsg;

    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("openid")
    private String openid;

    @SerializedName("expires_in")
    private long expiresIn;

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getOpenid() {
        return openid;
    }

    public long getExpiresIn() {
        return expiresIn;
    }
}
