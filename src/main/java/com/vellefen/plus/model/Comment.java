package com.vellefen.plus.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A comment on a note with its author's name and avatar; init_time is in seconds.
 */
public class Comment implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String user_id;
    private String name;
    private String avatar;
    private String content;
    private long init_time;

    public Comment(JSONObject object) {
        if (object == null) {
            return;
        }
        id = object.optString("comment_id");
        user_id = object.optString("user_id");
        content = object.optString("content");
        init_time = object.optLong("init_time");
        JSONObject user = object.optJSONObject("user");
        if (user != null) {
            name = user.optString("name");
            avatar = user.optString("avatar");
        }
    }

    /**
     * A comment just sent by the current user, shown before the list is loaded again.
     */
    public Comment(String user_id, String name, String content, String avatar) {
        this.user_id = user_id;
        this.name = name;
        this.content = content;
        this.avatar = avatar;
        this.init_time = System.currentTimeMillis() / 1000;
    }

    public String getId() {
        return id;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getContent() {
        return content;
    }

    public long getInit_time() {
        return init_time;
    }
}
