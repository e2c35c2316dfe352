/*
 * Builds a status from a Weibo JSON object in one pass. The author becomes a SinaUser, and a
 * reposted status is parsed recursively into another SinaStatus, so a chain of reposts yields a
 * chain of objects. The fields have no setters after construction.
 */
package com.vellefen.plus.model;

import org.json.JSONObject;

/**
 * A status of the Weibo API with its author, pictures and the status it reposts.
 */
public class SinaStatus {

    private String id;
    private String content;
    private String source;
    private String createTime;
    private String largeUrl;
    private String middleUrl;
    private SinaUser user;
    private SinaStatus retweetedStatus;

    public SinaStatus(JSONObject object) {
        // Missing keys become "" through optString; created_at is kept as the server's text and is
        // not parsed.
        id = object.optString("idstr");
        content = object.optString("text");
        source = object.optString("source");
        createTime = object.optString("created_at");
        largeUrl = object.optString("original_pic");
        middleUrl = object.optString("bmiddle_pic");
        // Without a user object, user stays null; likewise retweetedStatus is null for a status
        // that reposts nothing.
        if (object.optJSONObject("user") != null) {
            user = new SinaUser(object.optJSONObject("user"));
        }
        if (object.optJSONObject("retweeted_status") != null) {
            // The nested status's own retweeted_status is parsed the same way, and each level
            // builds its own SinaUser.
            retweetedStatus = new SinaStatus(object.optJSONObject("retweeted_status"));
        }
    }

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getSource() {
        return source;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getLargeUrl() {
        return largeUrl;
    }

    public String getMiddleUrl() {
        return middleUrl;
    }

    public SinaUser getUser() {
        return user;
    }

    public SinaStatus getRetweetedStatus() {
        return retweetedStatus;
    }
}
