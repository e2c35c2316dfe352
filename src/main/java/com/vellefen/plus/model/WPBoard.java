/*
 * Models a board parsed from JSON through Gson field names, with owner, cover, counts, dates and
 * category. Beyond its accessors it builds a sized cover image URL. generateSize reads width and
 * height out of the cover address into fields, and adapterCoverUrl turns them into a resize query
 * capped at 640 by 320.
 */
package com.vellefen.plus.model;

import com.google.gson.annotations.SerializedName;
import com.vellefen.core.utils.StringUtil;
import com.vellefen.plus.Utils;

import java.util.Date;

public class WPBoard extends BaseType {

    /**
     * Category codes; TYPE_ACTIVITY matches the value ShareAbleNote checks to pick an activity
     * share.
     */
    public static final int TYPE_WEB = 13;
    public static final int TYPE_ACTIVITY = 1;
    public static final int TYPE_AD = 111;
    public static final int TYPE_RECOMMEND = -100;

    public boolean isRecommand = false;
    @SerializedName("user")
    WPUser user;

    public boolean hiddenUser = false;

    @SerializedName("cover")
    Cover cover;

    @SerializedName("created_at")
    Date createdAt;

    @SerializedName("board_name")
    String boardName;

    @SerializedName("board_id")
    String boardId;

    @SerializedName("category_id")
    long categoryId;

    @SerializedName("description")
    String description;

    @SerializedName("updated_count")
    int updateCount;

    @SerializedName("notes_count")
    int noteCount;

    @SerializedName("subscribes_count")
    int subscribes;

    @SerializedName("updated_at")
    Date updatedAt;

    @SerializedName("subscribed")
    boolean subscribed;

    @SerializedName("link")
    String link;

    @SerializedName("is_followed")
    boolean isFollowed;

    /**
     * Defaults used when no size can be read; generateSize overwrites both on each call.
     */
    int width = 640;

    int height = 320;

    public String getBoardId() {
        return boardId;
    }

    public void setBoardId(String boardId) {
        this.boardId = boardId;
    }

    public long getCategoryId() {
        return categoryId;
    }


    public String getBoardName() {
        return boardName;
    }

    public void setBoardName(String boardName) {
        this.boardName = boardName;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public WPUser getUser() {
        return user;
    }

    public void setUser(WPUser user) {
        this.user = user;
    }


    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    /**
     * Returns "" when there is no cover or its URL is empty, which keeps adapterCoverUrl from
     * running on a null cover.
     */
    public String getCoverUrl() {
        if (cover != null && !StringUtil.isEmpty(cover.getUrl()))
            return adapterCoverUrl();
        return "";
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public Cover getCover() {
        return cover;
    }

    public void setCover(Cover cover) {
        this.cover = cover;
    }

    public String adapterCoverUrl() {
        String[] strings = cover.getUrl().split("\\?");
        generateSize();
        int resultWidth = 640;
        int resultHeight = 320;
        if (width < 640) {
            resultWidth = width;
            resultHeight = width / 2;
        }
        String result;
        if (strings.length > 1) {
            result = strings[0] + "?imageView2/1/w/" + resultWidth + "/h/" + resultHeight;
        } else {
            result = cover.getUrl() + "?imageView2/1/w/" + resultWidth + "/h/" + resultHeight;
        }
        return result;
    }

    /**
     * The width parameter hides the field of the same name, so the size read by generateSize plays
     * no part here; a null cover gives "".
     */
    public String getSquareImageUrl(int width) {
        return cover == null ? "" : Utils.squareUrlWith(cover.url, width);
    }

    // 从封面地址中的 "_宽x高" 部分解析尺寸
    private void generateSize() {
        // A URL ending in video_thumbnail gets 640 by 640, which adapterCoverUrl still turns into
        // 640 by 320. Otherwise the part before "?" is split on "_" and its last piece on "x". For
        // "a_480x360" this gives 480 and 360. For "a_800x600.jpg", width becomes 800 before
        // parsing "600.jpg" throws, so height stays 320. Any exception is printed, and the fields
        // keep whatever was set so far.
        try {
            if (cover.getUrl().endsWith("video_thumbnail")) {
                width = 640;
                height = 640;
            } else {
                String[] strings = cover.getUrl().split("\\?");
                width = 640;
                height = 320;
                if (strings.length >= 1) {
                    String[] size = strings[0].split("_");
                    String[] sizeLast = size[size.length - 1].split("x");
                    if (sizeLast.length >= 2) {
                        String widthStr = sizeLast[0];
                        String heightStr = sizeLast[1];
                        width = Integer.parseInt(widthStr);
                        height = Integer.parseInt(heightStr);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public int getUpdateCount() {
        return updateCount;
    }

    public void setUpdateCount(int updateCount) {
        this.updateCount = updateCount;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public boolean isFollowed() {
        return isFollowed;
    }

    public void setFollowed(boolean followed) {
        isFollowed = followed;
    }

    public int getNoteCount() {
        return noteCount;
    }

    public void setNoteCount(int noteCount) {
        this.noteCount = noteCount;
    }

    public void setCategoryId(long typeId) {
        categoryId = typeId;
    }

    /**
     * Only sets hiddenUser; the user object stays in place.
     */
    public void removeUser() {
        hiddenUser = true;
    }

    public int getSubscribes() {
        return subscribes;
    }

    public void setSubscribes(int subscribes) {
        this.subscribes = subscribes;
    }
}
