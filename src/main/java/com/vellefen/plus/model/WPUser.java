/*
 * Holds one user as Gson reads it from the server, each field filled from the JSON key in its
 * SerializedName, and derives the avatar link the screens show. The counts and flags are
 * primitives, so a key missing from a reply leaves 0 or false rather than null. Some fields, such
 * as email, location, vipFlag, reason and the board count, have getters only, so they change only
 * when a new reply is read into a new object.
 */
package com.vellefen.plus.model;

import com.google.gson.annotations.SerializedName;
import com.vellefen.plus.Utils;

/**
 * A user as the server sends it.
 */
public class WPUser extends BaseType {

    @SerializedName("user_id")
    private String userId;

    @SerializedName("name")
    private String name;

    @SerializedName("avatar")
    private String avatar;

    @SerializedName("description")
    private String description;

    @SerializedName("web")
    private String web;

    @SerializedName("email")
    private String email;

    @SerializedName("gender")
    private String gender;

    @SerializedName("location")
    private String location;

    @SerializedName("country")
    private String country;

    @SerializedName("state")
    private String state;

    @SerializedName("city")
    private String city;

    /**
     * Seconds since the epoch.
     */
    @SerializedName("created_at")
    private long createdAt;

    /**
     * Filled from note_c. Like the other counts below it, it is an int that stays 0 when the key
     * is absent.
     */
    @SerializedName("note_c")
    private int noteCount;

    @SerializedName("boards_c")
    private int boards_c;

    @SerializedName("followers_c")
    private int followersCount;

    @SerializedName("following_c")
    private int followingCount;

    @SerializedName("subscribed_c")
    private int subscribedCount;

    /**
     * I follow this user.
     */
    @SerializedName("following")
    private boolean following;

    /**
     * This user follows me.
     */
    @SerializedName("followed")
    private boolean followed;

    /**
     * This user has blocked me.
     */
    @SerializedName("blocked")
    private boolean blocked;

    /**
     * I have blocked this user.
     */
    @SerializedName("blocking")
    private boolean blocking;

    @SerializedName("vip_flag")
    private int vipFlag;

    @SerializedName("reason")
    private String reason;

    @SerializedName("user_type")
    private int userType;

    @SerializedName("new_user")
    private boolean newUser;

    @SerializedName("background_url")
    private String backgroundUrl;

    /**
     * The avatar as a square of WPNote.AVATAR's size, the one size the screens ask a user for.
     */
    public String adapterNoteUrl(int type) {
        // The type argument is not read. Every call asks Utils.squareUrlWith for the same 90
        // square of avatar, whatever type is passed.
        return Utils.squareUrlWith(avatar, 90);
    }

    /**
     * Gives the same link as adapterNoteUrl(WPNote.AVATAR); the two methods give one result.
     */
    public String smallAvatarUrl() {
        return adapterNoteUrl(WPNote.AVATAR);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getWeb() {
        return web;
    }

    public void setWeb(String web) {
        this.web = web;
    }

    public String getEmail() {
        return email;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getLocation() {
        return location;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * Seconds, not milliseconds. For example, 1000 here is 1000000 on a millisecond clock such as
     * the one Date takes.
     */
    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public int getNoteCount() {
        return noteCount;
    }

    public int getBoards_c() {
        return boards_c;
    }

    public int getFollowersCount() {
        return followersCount;
    }

    public int getFollowingCount() {
        return followingCount;
    }

    public int getSubscribedCount() {
        return subscribedCount;
    }

    public boolean isFollowing() {
        return following;
    }

    /**
     * following, followed and blocking can be set locally, so an object may hold a state the
     * server has not sent until the user is read again.
     */
    public void setFollowing(boolean following) {
        this.following = following;
    }

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    /**
     * blocked has no setter, unlike following, followed and blocking, so only a reply from the
     * server sets it.
     */
    public boolean isBlocked() {
        return blocked;
    }

    public boolean isBlocking() {
        return blocking;
    }

    public void setBlocking(boolean blocking) {
        this.blocking = blocking;
    }

    public int getVipFlag() {
        return vipFlag;
    }

    public String getReason() {
        return reason;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public boolean isNewUser() {
        return newUser;
    }

    public void setNewUser(boolean newUser) {
        this.newUser = newUser;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }
}
