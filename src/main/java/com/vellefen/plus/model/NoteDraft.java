/*
 * Holds the data of one note draft, both as a row of the notedraft table through ORMLite
 * annotations and as a Serializable object that can be passed between components. Each draft is
 * stamped with the user id held in StaticCache when it is constructed. That column is non-null, so
 * the static value must be set before drafts are created and saved. Public fields and the matching
 * accessors reach the same state, and ORMLite reads and writes the annotated fields directly.
 */
package com.vellefen.plus.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.vellefen.plus.StaticCache;

import java.io.Serializable;

/**
 * Every field marked with DatabaseField becomes a column of this table, whether it is public or
 * private.
 */
@DatabaseTable(tableName = "notedraft")
public class NoteDraft implements Serializable {


    /**
     * ORMLite needs this no-argument constructor to build objects when it queries. For loaded
     * rows, the id copied from StaticCache here is then overwritten by the stored column. For new
     * drafts, it stays as the owner.
     */
    public NoteDraft() {
        currentUserId = StaticCache.currentUserId;
    }

    /**
     * Kept fixed so serialized drafts stay readable across compatible field changes. An
     * incompatible change, such as a field's type, fails on deserialization while this value is
     * unchanged.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Assigned by the database on insert, so it is 0 until the draft has been created. setId lets
     * a caller point the object at an existing row.
     */
    @DatabaseField(generatedId = true)
    private long id;
    /**
     * The three image paths start as empty strings rather than null, so a draft with no image yet
     * reads back "" for each.
     */
    @DatabaseField
    public String originalPath = "";//原图片地址
    @DatabaseField
    public String filterPath = "";//滤镜之后图片地址
    @DatabaseField
    public String cutPath = "";//裁切之后图片地址
    @DatabaseField
    public String noteId;
    @DatabaseField
    public String url;
    @DatabaseField
    public int source;//来源是微博+还是新浪微博
    @DatabaseField
    public int fileterType;//微博+的滤镜类型
    @DatabaseField
    public String extendTags;//扩展标签
    @DatabaseField
    public String tagIds;//加入微博话题Ids
    @DatabaseField
    public String mentionVellefenUserIds;
    @DatabaseField
    public String mentionSinaUsers;//提到的新浪用户
    @DatabaseField
    public String shareList;//同步到的新浪、腾讯、微信服务
    @DatabaseField
    public String sendContent;
    @DatabaseField
    public String sendLocation;//发布位置
    @DatabaseField
    public int locationVisiable;
    /**
     * Declared non-null, so an insert fails if StaticCache.currentUserId was null when the
     * constructor ran and setCurrentUserId was not called afterwards.
     */
    @DatabaseField(canBeNull = false)
    private String currentUserId;
    @DatabaseField
    public String sendNotePath;
    @DatabaseField
    public String locationId;


    /**
     * Both coordinates default to 0. Because 0,0 is also a real point, these values alone do not
     * show whether a position was recorded.
     */
    @DatabaseField
    public double originalLat = 0;
    @DatabaseField
    public double originalLon = 0;
    /**
     * Private, with an empty-string default, so it is null only if setExif is passed null.
     */
    @DatabaseField
    private String exif = "";
    @DatabaseField
    public String decription;

    /**
     * These accessors touch the same fields that are also public, so a value set either way is the
     * one ORMLite stores.
     */
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    public void setCurrentUserId(String currentUserId) {
        this.currentUserId = currentUserId;
    }

    public String getSendNotePath() {
        return sendNotePath;
    }

    public void setSendNotePath(String sendNotePath) {
        this.sendNotePath = sendNotePath;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public int getFileterType() {
        return fileterType;
    }

    public void setFileterType(int fileterType) {
        this.fileterType = fileterType;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getFilterPath() {
        return filterPath;
    }

    public void setFilterPath(String filterPath) {
        this.filterPath = filterPath;
    }

    public String getCutPath() {
        return cutPath;
    }

    public void setCutPath(String cutPath) {
        this.cutPath = cutPath;
    }

    public String getNoteId() {
        return noteId;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getExtendTags() {
        return extendTags;
    }

    public void setExtendTags(String extendTags) {
        this.extendTags = extendTags;
    }

    public String getTagIds() {
        return tagIds;
    }

    public void setTagIds(String tagIds) {
        this.tagIds = tagIds;
    }

    public String getMentionVellefenUserIds() {
        return mentionVellefenUserIds;
    }

    public void setMentionVellefenUserIds(String mentionVellefenUserIds) {
        this.mentionVellefenUserIds = mentionVellefenUserIds;
    }

    public String getMentionSinaUsers() {
        return mentionSinaUsers;
    }

    public void setMentionSinaUsers(String mentionSinaUsers) {
        this.mentionSinaUsers = mentionSinaUsers;
    }

    public String getShareList() {
        return shareList;
    }

    public void setShareList(String shareList) {
        this.shareList = shareList;
    }

    public String getSendContent() {
        return sendContent;
    }

    public void setSendContent(String sendContent) {
        this.sendContent = sendContent;
    }

    public String getSendLocation() {
        return sendLocation;
    }

    public void setSendLocation(String sendLocation) {
        this.sendLocation = sendLocation;
    }

    public int getLocationVisiable() {
        return locationVisiable;
    }

    public void setLocationVisiable(int locationVisiable) {
        this.locationVisiable = locationVisiable;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public double getOriginalLat() {
        return originalLat;
    }

    public void setOriginalLat(double originalLat) {
        this.originalLat = originalLat;
    }

    public double getOriginalLon() {
        return originalLon;
    }

    public void setOriginalLon(double originalLon) {
        this.originalLon = originalLon;
    }

    public String getExif() {
        return exif;
    }

    public void setExif(String exif) {
        this.exif = exif;
    }

    public String getDecription() {
        return decription;
    }

    public void setDecription(String decription) {
        this.decription = decription;
    }
}
