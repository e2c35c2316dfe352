package com.vellefen.plus.model;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to an e-mail login: the user and the token pair that signs later calls.
 */
public class WPLoginUser extends BaseType {

    @SerializedName("user_id")
    private String userId;

    @SerializedName("oauth_token")
    private String oauthToken;

    @SerializedName("oauth_token_secret")
    private String oauthTokenSecret;

    @SerializedName("user")
    private WPUser user;

    public String getUserId() {
        return userId;
    }

    public String getOauthToken() {
        return oauthToken;
    }

    public String getOauthTokenSecret() {
        return oauthTokenSecret;
    }

    public WPUser getUser() {
        return user;
    }
}
