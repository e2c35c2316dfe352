/*
 * Binds the user object under the key user, which getUser returns.
 */
package com.vellefen.plus.model.jsonModel;

import com.google.gson.annotations.SerializedName;
import com.vellefen.plus.model.BaseType;
import com.vellefen.plus.model.WPUser;

public class ProfileResponse extends BaseType {


    @SerializedName("user")
    public WPUser mUser;

    public WPUser getUser() {
        return mUser;
    }
}
