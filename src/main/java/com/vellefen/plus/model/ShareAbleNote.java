/*
 * Flattens a WPNote or a WPBoard into one shareable record holding id, owner, image URL or bitmap,
 * text and a type code. The note factory keeps the source note so that later setCollected calls
 * write the liked flag back to it, and it marks video notes as not downloadable. The board factory
 * picks board or activity type from the category id.
 */
package com.vellefen.plus.model;

import android.graphics.Bitmap;

import com.vellefen.lightroom.core.util.StringUtil;

public class ShareAbleNote extends BaseType{

    public static final int SHARE_NOTE = 0;
    public static final int SHARE_BOARD = 1;
    public static final int SHARE_ACTIVITY = 2;
    public int type;

    String shareId;
    String imageUrl;
    String timeString;
    Location location;
    WPUser user;
    Boolean collected;                     //是否喜欢
    Bitmap image;                           //已有的图片
    String description;                      //描述内容
    private WPBoard board;
    private transient WPNote wpNote;
    private boolean downloadAble = true;


    /**
     * wpNote is assigned last, so the setCollected call during construction sets only this copy
     * and does not write back into the same note.
     */
    public static ShareAbleNote fromWPNote (WPNote note) {
        ShareAbleNote result = new ShareAbleNote();
        result.setShareId(note.getNoteId());
        result.setUser(note.getUser());
        result.setCollected(note.getCollected());
        // A non-empty video URL turns off downloadAble, while photo notes keep the default true.
        if(!StringUtil.isEmpty(note.getVideoUrl())){
            result.downloadAble = false;
        }
        result.setImageUrl(note.getPhotoUrl());
        result.setTimeString(note.timeString);
        result.setLocation(note.getLocation());
        result.setDescription(note.getDescription());
        result.setBoard(note.getBoard());
        result.type = SHARE_NOTE;
        result.wpNote = note;
        return result;
    }


    /**
     * The screen capture becomes the image bitmap and the board name becomes the description.
     * imageUrl is "" when the board has no usable cover, because getCoverUrl returns that.
     */
    public static ShareAbleNote fromWPBoard (WPBoard board, Bitmap screenCapture){
        ShareAbleNote result = new ShareAbleNote();
        result.setShareId(board.getBoardId());
        result.setDescription(board.getBoardName());
        result.setUser(board.getUser());
        result.setImage(screenCapture);
        result.setImageUrl(board.getCoverUrl());
        result.setBoard(board);
        result.type = SHARE_BOARD;
        // Category 1, the same value as WPBoard.TYPE_ACTIVITY, makes the share SHARE_ACTIVITY;
        // every other category stays SHARE_BOARD.
        if(board.categoryId == 1)
            result.type = SHARE_ACTIVITY;
        return result;
    }

    public String getShareId() {
        return shareId;
    }

    public void setShareId(String shareId) {
        this.shareId = shareId;
    }

    public WPUser getUser() {
        return user;
    }

    public void setUser(WPUser user) {
        this.user = user;
    }

    public Boolean getCollected() {
        return collected;
    }

    /**
     * For board shares wpNote is null, so only this object changes.
     */
    public void setCollected(Boolean collected) {
        this.collected = collected;
        if(wpNote != null){
            wpNote.setCollected(collected);
        }
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public String getTimeString() {
        return timeString;
    }

    public void setTimeString(String timeString) {
        this.timeString = timeString;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public WPBoard getBoard() {
        return board;
    }

    public void setBoard(WPBoard board) {
        this.board = board;
    }

    public boolean isDownloadAble() {
        return downloadAble;
    }

}
