/*
 * Binds the actions array to WPMessage objects, using the same key that FriendFeedResponse reads.
 */
package com.vellefen.plus.model.jsonModel;

import com.google.gson.annotations.SerializedName;
import com.vellefen.plus.model.BaseType;
import com.vellefen.plus.model.WPMessage;

import java.util.List;

public class MessageResponse extends BaseType{

    @SerializedName("actions")
    public List<WPMessage> messageList;
}
