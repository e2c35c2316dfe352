/*
 * Holds a Weibo user, either parsed from the API's JSON or built empty and filled in through
 * setters. ORMLite stores the annotated fields as columns. Every constructor stamps the owner id
 * from StaticCache.currentUserId at creation, so each row belongs to whichever user was current at
 * that moment. The profile fields from description to verifiedReason have no column annotation and
 * exist only in memory.
 */
package com.vellefen.plus.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.vellefen.plus.StaticCache;

import org.json.JSONObject;

/**
 * A Sina Weibo user. Stored (table "sinauser") as a cached friend to mention: type 9, the
 * current user's id and the time it was last picked.
 */
@DatabaseTable(tableName = "sinauser")
public class SinaUser {

    /**
     * seqId is the generated row key; the Weibo id carries no unique constraint, so the table is
     * keyed by seqId alone.
     */
    @DatabaseField(generatedId = true)
    private int seqId;
    @DatabaseField
    private String id;
    @DatabaseField
    private String name;
    @DatabaseField
    private String avatarUrl;
    @DatabaseField
    private int type;
    @DatabaseField
    private long time;
    @DatabaseField
    private String currentUserId;
    private String description;
    private String location;
    private int statusCount;
    private int followerCount;
    private int followingCount;
    private boolean verified;
    private String verifiedReason;

    /**
     * ORMLite also uses this constructor to load rows, and the stored currentUserId column then
     * replaces the value set here.
     */
    public SinaUser() {
        currentUserId = StaticCache.currentUserId;
    }

    /**
     * From a user of the Weibo API.
     */
    public SinaUser(JSONObject object) {
        // this() runs first, so users parsed from JSON get the owner id too.
        this();
        id = object.optString("idstr");
        name = object.optString("screen_name");
        avatarUrl = object.optString("profile_image_url");
        description = object.optString("description");
        location = object.optString("location");
        // optInt and optBoolean give 0 and false for missing keys, and optString gives "".
        statusCount = object.optInt("statuses_count");
        followerCount = object.optInt("followers_count");
        followingCount = object.optInt("friends_count");
        verified = object.optBoolean("verified");
        verifiedReason = object.optString("verified_reason");
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getDescription() {
        return description;
    }

    public String getLocation() {
        return location;
    }

    public int getStatusCount() {
        return statusCount;
    }

    public int getFollowerCount() {
        return followerCount;
    }

    public int getFollowingCount() {
        return followingCount;
    }

    public boolean isVerified() {
        return verified;
    }

    public String getVerifiedReason() {
        return verifiedReason;
    }
}
