/*
 * Binds the topics under response to WPTopic objects, readable directly or through getmTopics.
 */
package com.vellefen.plus.model.jsonModel;

import com.google.gson.annotations.SerializedName;
import com.vellefen.plus.model.WPTopic;

import java.util.List;

public class TopicResponse extends BaseResponse {

    @SerializedName("response")
    public List<WPTopic> mTopics;

    public List<WPTopic> getmTopics() {
        return mTopics;
    }
}
