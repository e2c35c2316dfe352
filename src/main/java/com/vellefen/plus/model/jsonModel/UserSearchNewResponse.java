package com.vellefen.plus.model.jsonModel;

import com.google.gson.annotations.SerializedName;
import com.vellefen.plus.model.UserSearchVo;

import java.util.List;

/**
 * Users found by a search; they arrive under "users".
 */
public class UserSearchNewResponse extends BaseResponse {

    @SerializedName("users")
    private List<UserSearchVo> userList;

    public List<UserSearchVo> getUserList() {
        return userList;
    }
}
