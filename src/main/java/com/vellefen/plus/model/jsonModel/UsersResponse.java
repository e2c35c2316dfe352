/*
 * User list reply that comes in one of two shapes: entries with an id and a user under response,
 * or plain users under users. The getters hide the difference, taking users and cursors from
 * whichever shape is present.
 */
package com.vellefen.plus.model.jsonModel;

import com.google.gson.annotations.SerializedName;
import com.vellefen.plus.model.WPUser;

import java.util.ArrayList;
import java.util.List;

public class UsersResponse extends BaseResponse {

    //响应
    @SerializedName("response")
    public List<UserResponse> mUsers;

    @SerializedName("users")
    public List<WPUser> mUsersV3;

    @SerializedName("previous_cursor")
    public String sinceId;
    @SerializedName("next_cursor")
    public String maxId;

    public List<String> mIds;

    public List<WPUser> getUsers() {
        List<WPUser> users;

        // The users list wins; otherwise users are pulled from the entries, and when neither is
        // present a new empty list comes back instead of null.
        if (mUsersV3 != null) {
            users = mUsersV3;
        } else {
            users = new ArrayList<WPUser>();
            if (mUsers != null) {
                for (UserResponse userResponse : mUsers) {
                    users.add(userResponse.user);
                }
            }
        }
        return users;
    }

    public String getSinceId() {
        String sinceId;
        if (this.sinceId != null) {
            sinceId = this.sinceId;
        } else if (mUsers != null && mUsers.size() > 0) {
            UserResponse response = mUsers.get(0);
            sinceId = response.id;
        } else {
            sinceId = "0";
        }
        return sinceId;
    }

    public String getMaxId() {
        String maxId;
        if (this.maxId != null) {
            maxId = this.maxId;
        } else if (mUsers != null && mUsers.size() != 0) {
            // Mirrors getSinceId but takes the id of the last entry.
            UserResponse response = mUsers.get(mUsers.size() - 1);
            maxId = response.id;
        } else {
            maxId = "0";
        }
        return maxId;
    }
}
