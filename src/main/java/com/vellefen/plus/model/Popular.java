package com.vellefen.plus.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * An item of the discover page. type says which part it carries: 1 a note, 2 a tag with a note,
 * 3 a user's tag with a note, 4 a user, 5 a topic, 6 a web page (url and app scheme); 4 and 6
 * show cover_url.
 */
public class Popular implements Serializable {

    private static final long serialVersionUID = 1L;


    private String id;
    private int type;
    private Note note;
    private Tag tag;
    private User user;
    private Topic topic;
    private String coverUrl;
    private String url;
    private String scheme;

    public Popular(JSONObject object) {
        if (object == null) {
            return;
        }
        id = object.optString("id");
        type = object.optInt("type");
        coverUrl = object.optString("cover_url");
        url = object.optString("url");
        scheme = object.optString("scheme");
        if (object.optJSONObject("note") != null) {
            note = new Note(object.optJSONObject("note"));
        }
        if (object.optJSONObject("tag") != null) {
            tag = new Tag(object.optJSONObject("tag"));
        }
        if (object.optJSONObject("user") != null) {
            user = new User(object.optJSONObject("user"));
        }
        if (object.optJSONObject("topic") != null) {
            topic = new Topic(object.optJSONObject("topic"));
        }
    }

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public Note getNote() {
        return note;
    }

    public Tag getTag() {
        return tag;
    }

    public User getUser() {
        return user;
    }

    public Topic getTopic() {
        return topic;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getScheme() {
        return scheme;
    }
}
