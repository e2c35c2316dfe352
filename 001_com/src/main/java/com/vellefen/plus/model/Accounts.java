package com.vellefen.plus.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.Date;

/**
 * A signed-in account of the older version, kept in table "accounts"; loginStatus 1 marks the
 * current one. Registration fills the profile fields before they go to the server.
 */
@DatabaseTable(tableName = "accounts")
public class Accounts implements Serializable {

    private static final long serialVersionUID = 1L;

    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String userId;
    @DatabaseField
    private String oauthToken;
    @DatabaseField
    private String oauthTokenSecret;
    @DatabaseField
    private int loginStatus;
    @DatabaseField
    private Date lastLoginTime;
    @DatabaseField
    private long createTime;
    @DatabaseField
    private String name;
    @DatabaseField
    private String email;
    @DatabaseField
    private String avatar;
    @DatabaseField
    private String gender;
    @DatabaseField
    private String sinaId;
    @DatabaseField
    private String renrenId;
    @DatabaseField
    private int sns;
    @DatabaseField
    private String accessToken;
    @DatabaseField
    private String expiredTiem;
    @DatabaseField
    private String deviceId;
    private String password;

    public Accounts() {
    }

    public Accounts(String userId, String oauthToken, String oauthTokenSecret) {
        this.userId = userId;
        this.oauthToken = oauthToken;
        this.oauthTokenSecret = oauthTokenSecret;
    }

    /**
     * From the server's login answer: the ids, the token pair and, where given, the user.
     */
    public Accounts(JSONObject object) {
        this(object.optString("user_id"), object.optString("oauth_token"), object.optString("oauth_token_secret"));
        JSONObject user = object.optJSONObject("user");
        if (user != null) {
            name = user.optString("name");
            email = user.optString("email");
            avatar = user.optString("avatar");
            gender = user.optString("gender");
            sinaId = user.optString("sina_id");
        }
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getOauthToken() {
        return oauthToken;
    }

    public void setOauthToken(String oauthToken) {
        this.oauthToken = oauthToken;
    }

    public String getOauthTokenSecret() {
        return oauthTokenSecret;
    }

    public void setOauthTokenSecret(String oauthTokenSecret) {
        this.oauthTokenSecret = oauthTokenSecret;
    }

    public int getLoginStatus() {
        return loginStatus;
    }

    public void setLoginStatus(int loginStatus) {
        this.loginStatus = loginStatus;
    }

    public Date getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(Date lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getSinaId() {
        return sinaId;
    }

    public void setSinaId(String sinaId) {
        this.sinaId = sinaId;
    }

    public String getRenrenId() {
        return renrenId;
    }

    public void setRenrenId(String renrenId) {
        this.renrenId = renrenId;
    }

    public int getSns() {
        return sns;
    }

    public void setSns(int sns) {
        this.sns = sns;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getExpiredTiem() {
        return expiredTiem;
    }

    public void setExpiredTiem(String expiredTiem) {
        this.expiredTiem = expiredTiem;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
