/*
 * Holds one signed-in account in memory. The constructor copies the user's id into userId, the
 * primary-key column, and loginTime is the only other annotated column. The user, the token pair
 * and the settings carry no column annotation.
 */
package com.vellefen.plus.model;

import com.vellefen.plus.data.DBColumn;

/**
 * A signed-in account: the user, the OAuth token pair and its settings. Stored by DbHelper in
 * the table Account, keyed by userId and ordered by loginTime.
 */
public class Account extends BaseType {

    @DBColumn(primary = true)
    private String userId;

    @DBColumn
    private long loginTime;

    private WPUser user;

    private String accessToken;

    private String accessTokenSecret;

    private AccountSetting userSettings = new AccountSetting();

    public Account(WPUser user) {
        this.user = user;
        // A null user leaves userId null until setUserId is called, and getName then returns null
        // as well.
        if (user != null) {
            this.userId = user.getUserId();
        }
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return user == null ? null : user.getName();
    }

    public WPUser getUser() {
        return user;
    }

    /**
     * setUser leaves userId as it was, so switching users needs a separate setUserId call to keep
     * the key in step.
     */
    public void setUser(WPUser user) {
        this.user = user;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessTokenSecret() {
        return accessTokenSecret;
    }

    public void setAccessTokenSecret(String accessTokenSecret) {
        this.accessTokenSecret = accessTokenSecret;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    public AccountSetting getUserSettings() {
        // The settings are recreated if the field is null, so callers always get a settings object
        // back.
        if (userSettings == null) {
            userSettings = new AccountSetting();
        }
        return userSettings;
    }
}
