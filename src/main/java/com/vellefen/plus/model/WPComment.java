/*
 * Holds one comment as Gson reads it from the server, each field filled from the JSON key named in
 * its SerializedName, plus commentShow, the display text that decorateContent builds from content.
 * The comment being answered nests as another WPComment in comment, and the author's avatar comes
 * from the nested user.
 */
package com.vellefen.plus.model;

import com.google.gson.annotations.SerializedName;
import com.vellefen.core.provider.Decorator;
import com.vellefen.plus.util.RenderingUtil;

/**
 * A comment on a note. decorateContent renders the text with its mentions, links and expressions
 * into commentShow.
 */
public class WPComment extends BaseType implements Decorator {

    @SerializedName("comment_id")
    private String commentId;

    @SerializedName("user_id")
    private String user_id;

    @SerializedName("user")
    private WPUser user;

    @SerializedName("note_id")
    private String note_id;

    @SerializedName("content")
    private String content;

    /**
     * Seconds since the epoch, as text.
     */
    @SerializedName("created_at")
    private String created_at;

    /**
     * The comment this one answers, if any.
     */
    @SerializedName("comment")
    private WPComment comment;

    /**
     * Transient, so Gson neither reads nor writes it. It stays null until decorateContent runs,
     * and it is rebuilt on each call.
     */
    public transient CharSequence commentShow;

    @Override
    public void decorateContent() {
        // The passes run inside out: commonRender first on the raw text, then htmlFormat on its
        // result, then convetExpression. A null content is rendered as an empty string instead of
        // being passed on.
        commentShow = RenderingUtil.convetExpression(RenderingUtil.htmlFormat(
                RenderingUtil.commonRender(content == null ? "" : content, null)));
    }

    public String getSquareAvatar() {
        // Gives an empty string, not null, when the comment arrived without a user.
        return user == null ? "" : user.adapterNoteUrl(WPNote.AVATAR);
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public WPUser getUser() {
        return user;
    }

    public void setUser(WPUser user) {
        this.user = user;
    }

    public String getNote_id() {
        return note_id;
    }

    public void setNote_id(String note_id) {
        this.note_id = note_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public WPComment getComment() {
        return comment;
    }
}
