/*
 * Describes one entry of a settings screen through its public display fields, and separately maps
 * a per-user settings row through ORMLite annotations on the private fields. The two groups share
 * no state. The public fields are read and written directly, while the annotated fields go through
 * the getters and setters below, with currentUserId as the row id.
 */
package com.vellefen.plus.model;

import com.j256.ormlite.field.DatabaseField;

/**
 * 设置项对象
 */
public class Setting{

    public String name;	//显示的名称
    public String key;	//对应的key
    public String select_key;//对应的数组Key
    public String view;	//显示的列表
    public String depend;//依赖的项
    public String func;  //func 实现函数
    /**
     * Kept as a String whatever the entry's type, so callers must parse it for checkbox or select
     * entries.
     */
    public String defaultValue;//默认值
    /**
     * Holds one of the Setting_Type strings.
     */
    public String type;//类型
    public String umkey;

    /**
     * 设置项model的各种类型
     */
    public static class Setting_Type{
        /**
         * The type field holds one of these literals, so any string stored there must match them
         * exactly, case included.
         */
        public static final String checkbox = "checkbox";//多选框
        public static final String singleSelect = "singleSelect";//单选对话框
        public static final String mutiSelect = "mutiSelect";//多选对话框
        /**
         * A clickable entry handled through the func field.
         */
        public static final String func	= "func";//点击按钮
    }

    /**
     * The older version stores the user's settings here, one row per user (table "setting"):
     * privacy, saving, and the notify level of likes, comments and follows.
     */
    @DatabaseField(id = true)
    private String currentUserId;
    @DatabaseField
    private boolean receiveAllDM;
    @DatabaseField
    private boolean onlyFriendsComment;
    @DatabaseField
    private boolean shareWeiboShowName;
    @DatabaseField
    private boolean saveOriginal;
    @DatabaseField
    private boolean saveFilter;
    @DatabaseField
    private boolean savingFlow;
    /**
     * The three notify levels are plain ints with no range check here, so any value a caller sets
     * is kept as is. A newly constructed Setting holds 0 here and false in the boolean columns
     * until set.
     */
    @DatabaseField
    private int likeNotify;
    @DatabaseField
    private int commentNotify;
    @DatabaseField
    private int followNotify;

    /**
     * This is the id column, so two objects carrying the same user id map to one row.
     */
    public String getCurrentUserId() {
        return currentUserId;
    }

    public void setCurrentUserId(String currentUserId) {
        this.currentUserId = currentUserId;
    }

    public boolean isReceiveAllDM() {
        return receiveAllDM;
    }

    public void setReceiveAllDM(boolean receiveAllDM) {
        this.receiveAllDM = receiveAllDM;
    }

    public boolean isOnlyFriendsComment() {
        return onlyFriendsComment;
    }

    public void setOnlyFriendsComment(boolean onlyFriendsComment) {
        this.onlyFriendsComment = onlyFriendsComment;
    }

    public boolean isShareWeiboShowName() {
        return shareWeiboShowName;
    }

    public void setShareWeiboShowName(boolean shareWeiboShowName) {
        this.shareWeiboShowName = shareWeiboShowName;
    }

    public boolean isSaveOriginal() {
        return saveOriginal;
    }

    public void setSaveOriginal(boolean saveOriginal) {
        this.saveOriginal = saveOriginal;
    }

    public boolean isSaveFilter() {
        return saveFilter;
    }

    public void setSaveFilter(boolean saveFilter) {
        this.saveFilter = saveFilter;
    }

    public boolean isSavingFlow() {
        return savingFlow;
    }

    public void setSavingFlow(boolean savingFlow) {
        this.savingFlow = savingFlow;
    }

    public int getLikeNotify() {
        return likeNotify;
    }

    public void setLikeNotify(int likeNotify) {
        this.likeNotify = likeNotify;
    }

    public int getCommentNotify() {
        return commentNotify;
    }

    public void setCommentNotify(int commentNotify) {
        this.commentNotify = commentNotify;
    }

    public int getFollowNotify() {
        return followNotify;
    }

    public void setFollowNotify(int followNotify) {
        this.followNotify = followNotify;
    }
}
