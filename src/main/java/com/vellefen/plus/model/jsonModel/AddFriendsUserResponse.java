/*
 * Binds the list of users found under the JSON key response.
 */
package com.vellefen.plus.model.jsonModel;

import com.google.gson.annotations.SerializedName;
import com.vellefen.plus.model.BaseType;
import com.vellefen.plus.model.WPUser;

import java.util.List;

public class AddFriendsUserResponse extends BaseType {

    @SerializedName("response")
    public List<WPUser> mUser;
}
