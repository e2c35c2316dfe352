/*
 * Maps one account row through ORMLite annotations and carries it between screens as a Parcelable.
 * It is built from the three login strings, from the server's JSON login answer, or field by field
 * through setters. writeToParcel and CREATOR must handle the same fields in the same order.
 * password has no column annotation, so it travels in parcels but is not stored by ORMLite.
 */
package com.vellefen.plus.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONObject;

import java.util.Date;

/**
 * A signed-in account of the older version, kept in table "accounts"; loginStatus 1 marks the
 * current one. Registration fills the profile fields before they go to the server. Parcelable, to
 * hand a list of them to another screen.
 */
@DatabaseTable(tableName = "accounts")
public class Accounts implements Parcelable {

    /**
     * CREATOR reads in exactly the order writeToParcel writes: the three constructor strings, then
     * id, loginStatus, the last-login time, createTime, the profile strings, sns, accessToken,
     * expiredTiem, deviceId and password. Adding a field to one side without the other shifts
     * every later value.
     */
    public static final Creator<Accounts> CREATOR = new Creator<Accounts>() {
        @Override
        public Accounts createFromParcel(Parcel in) {
            Accounts accounts = new Accounts(in.readString(), in.readString(), in.readString());
            accounts.id = in.readInt();
            accounts.loginStatus = in.readInt();
            // A written 0 comes back as null, so a Date set exactly at epoch 0 would also come
            // back as null.
            long lastLogin = in.readLong();
            accounts.lastLoginTime = lastLogin == 0 ? null : new Date(lastLogin);
            accounts.createTime = in.readLong();
            accounts.name = in.readString();
            accounts.email = in.readString();
            accounts.avatar = in.readString();
            accounts.gender = in.readString();
            accounts.sinaId = in.readString();
            accounts.renrenId = in.readString();
            accounts.sns = in.readInt();
            accounts.accessToken = in.readString();
            accounts.expiredTiem = in.readString();
            accounts.deviceId = in.readString();
            accounts.password = in.readString();
            return accounts;
        }

        @Override
        public Accounts[] newArray(int size) {
            return new Accounts[size];
        }
    };

    /**
     * ORMLite assigns id when the row is inserted; a new object holds 0 until then.
     */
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

    /**
     * ORMLite needs this no-argument constructor to create an object before it fills in the
     * columns from a row.
     */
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
        // optString returns "" for a missing key, so a partial answer gives empty strings rather
        // than null.
        this(object.optString("user_id"), object.optString("oauth_token"), object.optString("oauth_token_secret"));
        JSONObject user = object.optJSONObject("user");
        // Without a user object the profile fields stay null; with one, any missing keys become
        // "". renrenId, sns, accessToken, expiredTiem and deviceId are not read from the answer.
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

    public void setLastLoginTime(Date lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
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

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(userId);
        out.writeString(oauthToken);
        out.writeString(oauthTokenSecret);
        out.writeInt(id);
        out.writeInt(loginStatus);
        // Dates are written as milliseconds since epoch, and a null Date is written as 0.
        out.writeLong(lastLoginTime == null ? 0 : lastLoginTime.getTime());
        out.writeLong(createTime);
        out.writeString(name);
        out.writeString(email);
        out.writeString(avatar);
        out.writeString(gender);
        out.writeString(sinaId);
        out.writeString(renrenId);
        out.writeInt(sns);
        out.writeString(accessToken);
        out.writeString(expiredTiem);
        out.writeString(deviceId);
        out.writeString(password);
    }
}
