/*
 * Account reply bound by Gson: the user, new-user and web-publish flags, an OAuth token pair, an
 * OAuth2 token and a user id.
 */
package com.vellefen.plus.model.jsonModel;

import com.google.gson.annotations.SerializedName;
import com.vellefen.plus.model.BaseType;
import com.vellefen.plus.model.WPUser;

public class AccountsResponse extends BaseType{

    @SerializedName("user")
    public WPUser wpUser;
    /**
     * Boxed Booleans stay null when the key is missing, unlike a primitive false.
     */
    @SerializedName("is_new_user")
    public Boolean isNewUser;
    @SerializedName("web_publish")
    public Boolean webPublish;
    @SerializedName("oauth_token")
    public String oauthToken;
    @SerializedName("oauth_token_secret")
    public String oauthTokenSecret;
    @SerializedName("oauth2_token")
    public String oauth2Token;
    @SerializedName("user_id")
    public String userId;
}
