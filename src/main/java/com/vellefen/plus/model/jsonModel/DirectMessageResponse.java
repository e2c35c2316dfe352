/*
 * Binds the direct messages found under the response key, on top of BaseResponse.
 */
package com.vellefen.plus.model.jsonModel;

import com.google.gson.annotations.SerializedName;
import com.vellefen.plus.model.WPDirectMessage;

import java.util.List;

public class DirectMessageResponse extends BaseResponse {

    @SerializedName("response")
    public List<WPDirectMessage> mDirectMessage;
}
