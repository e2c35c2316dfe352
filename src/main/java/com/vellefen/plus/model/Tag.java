package com.vellefen.plus.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A tag as the server sends it: tag_type 0 is a hashtag, 10 a place, 11 a city, 12 a country; a
 * place carries its location (lat, lon and the names of place, city and country).
 */
public class Tag implements Serializable {

    private static final long serialVersionUID = 1L;

    private String tagId;
    private String tagName;
    private int tagType;
    private int noteCount;
    private int userCount;
    private List<Note> notes = new ArrayList<Note>();
    private double lat;
    private double lon;
    private String locationCity;
    private String locationCountry;

    public Tag() {
    }

    public Tag(JSONObject object) {
        if (object == null) {
            return;
        }
        tagId = object.optString("tag_id");
        tagName = object.optString("tag");
        tagType = object.optInt("tag_type");
        noteCount = object.optInt("note_count");
        userCount = object.optInt("user_count");
        JSONArray array = object.optJSONArray("notes");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                notes.add(new Note(array.optJSONObject(i)));
            }
        }
        JSONObject location = object.optJSONObject("location");
        if (location != null) {
            lat = location.optDouble("lat");
            lon = location.optDouble("lon");
            locationCity = location.optString("location_name2");
            locationCountry = location.optString("location_name3");
        }
    }

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public int getTagType() {
        return tagType;
    }

    public int getNoteCount() {
        return noteCount;
    }

    public int getUserCount() {
        return userCount;
    }

    public List<Note> getNotes() {
        return notes;
    }

    /**
     * Whether the tag comes with pictures of its notes.
     */
    public boolean isExistPic() {
        return notes.size() > 0;
    }

    /**
     * A place tag is the location shown with a note.
     */
    public boolean isShow() {
        return tagType == 10;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public String getLocationCity() {
        return locationCity;
    }

    public String getLocationCountry() {
        return locationCountry;
    }
}
