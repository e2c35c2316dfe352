/*
 * Extends BaseResponse with the JSON "response" field, which is read as a string into result.
 */
package com.vellefen.plus.model;

import com.google.gson.annotations.SerializedName;
import com.vellefen.plus.model.jsonModel.BaseResponse;

public class UnreadMessageResponse extends BaseResponse {
    @SerializedName("response")
    public String result;

}
