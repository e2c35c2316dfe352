/*
 * Models a direct message parsed from JSON with sender, receiver, text and creation time, plus a
 * local send status and a direction flag. decorateContent turns the raw text into a styled
 * Spannable, which getContent then returns.
 */
package com.vellefen.plus.model;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.vellefen.core.provider.Decorator;
import com.vellefen.plus.util.RenderingUtil;

public class WPDirectMessage extends BaseType implements Decorator {

    //私信的类型
    public static final int SENDED = 0;
    public static final int SENDING = 1;
    public static final int FAILED = -1;
    /**
     * SENDER and RECIPIENT are the values used for dmType.
     */
    public static final int SENDER = 1;
    public static final int RECIPIENT = 0;
    @SerializedName("reciever")
    private WPUser reciever;
    @SerializedName("id")
    private String id;

    @SerializedName("text")
    private String text;

    @SerializedName("sender")
    private WPUser sender;
    @SerializedName("created_at")
    private long createdAt;

    public int dmType = 0;  //0是对方, 1是自己发出的

    /**
     * Transient and set to SENDED by the constructor, so it is not taken from JSON and changes
     * only when a caller sets SENDING or FAILED.
     */
    public transient int status;

    public WPDirectMessage() {
        this.status = SENDED;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public WPUser getReciever() {
        return reciever;
    }

    public void setReciever(WPUser reciever) {
        this.reciever = reciever;
    }

    public WPUser getSender() {
        return sender;
    }

    public void setSender(WPUser sender) {
        this.sender = sender;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    private transient SpannableStringBuilder content;

    /**
     * Null until decorateContent has run, and later changes to text are not reflected until it
     * runs again.
     */
    public Spannable getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "WPDirectMessage{" +
                "reciever=" + reciever +
                ", id='" + id + '\'' +
                ", text='" + text + '\'' +
                ", sender=" + sender +
                ", createdAt=" + createdAt +
                '}';
    }

    @Override
    public void decorateContent() {
        // Text is HTML-encoded first, with null treated as "", so characters in the message are
        // not read as markup by htmlFormat. Mention rendering, HTML formatting and expression
        // conversion then run in that order.
        String rendered = RenderingUtil.getInstance().renderMentionText(text == null ? "" : TextUtils.htmlEncode(text));
        content = RenderingUtil.convetExpression(RenderingUtil.htmlFormat(rendered));
    }
}
