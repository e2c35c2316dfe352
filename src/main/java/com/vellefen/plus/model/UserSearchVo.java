package com.vellefen.plus.model;

import com.google.gson.annotations.SerializedName;

/**
 * A user found by a search or picked as a friend.
 */
public class UserSearchVo extends BaseType {

    @SerializedName("user_id")
    private String userId;

    @SerializedName("name")
    private String name;

    @SerializedName("avatar")
    private String avatar;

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

    /**
     * The user as JSON: the friend picker hands back its map of picks in toString form, which
     * the composer reads as JSON.
     */
    @Override
    public String toString() {
        return toJson();
    }
}
