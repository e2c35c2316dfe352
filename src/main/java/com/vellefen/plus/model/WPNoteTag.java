/*
 * Gson model of a tag: its id and title, counts, recent notes, an optional location and a numeric
 * type. The type decides how WPNote.generateTags uses the tag. Normal tags become #title# text and
 * tagMap entries, the three location levels fill the note's location, and ComparatorTag sorts by
 * the type.
 */
package com.vellefen.plus.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WPNoteTag extends BaseType {
    /**
     * The location levels are 10, 11 and 12 in that order, so an ascending sort lists location
     * before city before country. generateTags takes no action for camera and filter types.
     */
    public static final int TAG_TYPE_NORMAL = 0;
    public static final int TAG_TYPE_LOCATION = 10;
    public static final int TAG_TYPE_LOCATION_CITY = 11;
    public static final int TAG_TYPE_LOCATION_COUNTRY = 12;
    public static final int TAG_TYPE_CAMERA = 20;
    public static final int TAG_TYPE_FILTER = 30;

    @SerializedName("tag_id")
    private String tagID;

    @SerializedName("tag")
    private String tagTitle;

    @SerializedName("notes")
    private List<WPNote> tagRecentNotes;

    /**
     * Gson leaves these counts at 0 when their keys are absent.
     */
    @SerializedName("user_count")
    private int tagUserCount;

    @SerializedName("note_count")
    private int tagNoteCount;

    @SerializedName("tag_type")
    private int tagType;

    @SerializedName("location")
    private Location location;

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public String getTagID() {
        return tagID;
    }

    public void setTagID(String tagID) {
        this.tagID = tagID;
    }

    public String getTagTitle() {
        return tagTitle;
    }

    public void setTagTitle(String tagTitle) {
        this.tagTitle = tagTitle;
    }

    public List<WPNote> getTagRecentNotes() {
        return tagRecentNotes;
    }

    public void setTagRecentNotes(List<WPNote> tagRecentNotes) {
        this.tagRecentNotes = tagRecentNotes;
    }

    public  int getTagUserCount() {
        return tagUserCount;
    }

    public void setTagUserCount(int tagUserCount) {
        this.tagUserCount = tagUserCount;
    }

    public int getTagNoteCount() {
        return tagNoteCount;
    }

    public void setTagNoteCount(int tagNoteCount) {
        this.tagNoteCount = tagNoteCount;
    }

    public int getTagType() {
        return tagType;
    }

    public void setTagType(int tagType) {
        this.tagType = tagType;
    }
}
