/*
 * Binds the actions array to WPNotifyFeed entries, each of which still needs decorateContent to
 * get its description.
 */
package com.vellefen.plus.model.jsonModel;

import com.google.gson.annotations.SerializedName;
import com.vellefen.plus.model.BaseType;
import com.vellefen.plus.model.WPNotifyFeed;

import java.util.List;

public class FriendFeedResponse extends BaseType {

    @SerializedName("actions")
    public List<WPNotifyFeed> notifyFeedList;
}
