/*
 * Binds the user object under the response key, on top of BaseResponse.
 */
package com.vellefen.plus.model.jsonModel;

import com.google.gson.annotations.SerializedName;
import com.vellefen.plus.model.WPUser;

public class ProfileDetailReponse extends BaseResponse {

    @SerializedName("response")
    public WPUser mUser;
}
