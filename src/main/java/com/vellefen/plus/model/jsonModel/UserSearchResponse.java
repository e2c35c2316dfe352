/*
 * Search result that holds the UserSearchVo list under response, with a getter and a setter for
 * replacing it after parsing.
 */
package com.vellefen.plus.model.jsonModel;

import com.google.gson.annotations.SerializedName;
import com.vellefen.plus.model.UserSearchVo;

import java.util.List;

public class UserSearchResponse extends BaseResponse{
    @SerializedName("response")
    List<UserSearchVo> userSearchList;

    public List<UserSearchVo> getUserSearchList() {
        return userSearchList;
    }

    public void setUserSearchList(List<UserSearchVo> userSearchList) {
        this.userSearchList = userSearchList;
    }
}
