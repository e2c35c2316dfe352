/*
 * Turns one notification record, parsed from JSON by Gson through the SerializedName fields, into
 * two styled texts for display. decorateContent picks a template by the numeric action code and
 * builds HTML with the sender's name as a link. That HTML goes through mention rendering, HTML
 * parsing, link-span replacement in htmlFormat and expression conversion. The results land in
 * description and replyDescription, which stay null until decorateContent runs, and the reply line
 * is prefixed with the formatted time.
 */
package com.vellefen.plus.model;

import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;

import com.google.gson.annotations.SerializedName;
import com.vellefen.core.provider.Decorator;
import com.vellefen.plus.R;
import com.vellefen.plus.Utils;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.theme.ThemeStore;
import com.vellefen.plus.util.RenderingUtil;

public class WPMessage extends BaseType implements Decorator {
    @SerializedName("id")
    public long id;

    @SerializedName("init_time")
    public long time;

    /**
     * Selects the branch in decorateContent. A code with no case, for example 7, leaves both texts
     * empty apart from the time prefix.
     */
    @SerializedName("action")
    public int action;

    @SerializedName("from")
    public WPUser fromUser;

    @SerializedName("to_user")
    public WPUser toUser;

    @SerializedName("tag")
    public WPNoteTag tag;

    /**
     * Actions 5, 6 and 13 need this to be non-null, and action 5 also needs note.
     */
    @SerializedName("comment")
    public WPComment comment;

    @SerializedName("note")
    public WPNote note;

    @SerializedName("note_tag")
    public WPNoteTag noteTag;

    @SerializedName("board")
    public WPBoard board;

    //传递给逻辑处理的内容
    public transient SpannableStringBuilder description;

    //传递给逻辑处理的内容
    public transient SpannableStringBuilder replyDescription;

    public String getMsgId() {
        return String.valueOf(id);
    }

    @Override
    public void decorateContent() {
        String reply = "";
        String tempDesc = "";
        String tempReplyDesc = "";
        String FromUserName = "";
        // With no sender the link stays empty, so templated actions format an empty name. The name
        // is HTML-encoded and that same encoded text is the href, so the click span made later by
        // htmlFormat carries the name as its URL.
        if (fromUser != null) {
            String name = htmlText(fromUser.getName());
            FromUserName = "<a href='" + name + "'><font color='" + getNameColor() + "'>" + name + "</font></a>";
        }
        switch (action) {
            // Actions 1, 2, 3, 30 and 10 each load a format string and pass the name link as its
            // argument.
            case 1: {
                reply = WApplication.getAppResources().getString(R.string
                        .message_add_follow);
                tempDesc = String.format(reply, FromUserName);
            }
            break;
            case 2: {
                reply = WApplication.getAppResources().getString(R.string
                        .message_like_note);
                tempDesc = String.format(reply, FromUserName);
            }
            break;
            case 3: {
                reply = WApplication.getAppResources().getString(R.string
                        .message_with);
                tempDesc = String.format(reply, FromUserName);
            }
            break;
            case 30: {
                reply = WApplication.getAppResources().getString(R.string
                        .moving_subscribe_yours);
                tempDesc = String.format(reply, FromUserName);
            }
            break;
            // Actions 4 and 31 use a fixed string with no sender name.
            case 4: {
                tempDesc = WApplication.getAppResources().getString(R.string
                        .message_note_recommend);
            }
            break;
            case 5:
                // The comment text is encoded so that any markup in it shows literally. The reply
                // line names a video or a note, depending on whether note has a video URL.
                String Text = " : " + htmlText(comment.getContent()) ;
                tempDesc = FromUserName + Text;

                if (TextUtils.isEmpty(note.getVideoUrl()))
                    tempReplyDesc = WApplication.getAppResources().getString(R.string
                            .message_comment_note);
                else
                    tempReplyDesc = WApplication.getAppResources().getString(R.string
                            .message_comment_video);
                break;
            case 6:
                // The nested comment is the one replied to. Its encoded text follows the label, or
                // the label stands alone when it is null.
                WPComment replay = comment.getComment();
                String FeedbackText = " : " + htmlText(comment.getContent()) ;

                tempDesc = FromUserName + FeedbackText;

                tempReplyDesc = WApplication.getAppResources().getString(R.string
                        .message_reply_comment) + (replay == null ? "" : htmlText(replay.getContent()));
                break;
            case 10: {
                reply = WApplication.getAppResources().getString(R.string
                        .message_sina_friends_join_plus);
                tempDesc = String.format(reply, FromUserName);
            }
            break;
            case 13: {
                // The comment goes in the main line, and the reply line reuses the message_with
                // template with the sender.
                String commentText = " : " + htmlText(comment.getContent());
                tempDesc = FromUserName + commentText;
                reply = WApplication.getAppResources().getString(R.string
                        .message_with);
                tempReplyDesc = String.format(reply, FromUserName);
            }
            break;
            case 31: {
                tempDesc = WApplication.getAppResources().getString(R.string
                        .message_recommend_hot);
            }
            break;
        }
        // Only the main text goes through mention rendering; the reply text is parsed as HTML
        // directly. Both then get their link spans swapped and their expressions converted.
        tempDesc = RenderingUtil.getInstance().renderMentionText(tempDesc);
        this.description = RenderingUtil.convetExpression(htmlFormat(tempDesc));
        this.replyDescription = RenderingUtil.convetExpression(htmlFormat(tempReplyDesc));
        // The time text and a space go in at index 0, so even an unhandled action gets a reply
        // line that holds the time alone.
        replyDescription.insert(0, Utils.parseDate(time, true) + " ");
    }

    private static String htmlText(Object value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    /**
     * Parses the HTML and, when the result is a SpannableStringBuilder, replaces every URLSpan
     * with a RenderingUtil.ClickSpan over the same range, flagged SPAN_EXCLUSIVE_INCLUSIVE. Other
     * Spanned results come back unchanged.
     */
    private Spanned htmlFormat(String detail) {
        Spanned doc = Html.fromHtml(detail);
        if (doc instanceof SpannableStringBuilder) {
            URLSpan[] urls = doc.getSpans(0, doc.length(), URLSpan.class);
            for (URLSpan url : urls) {
                RenderingUtil.ClickSpan myURLSpan = new RenderingUtil.ClickSpan(url.getURL());
                ((Spannable) doc).setSpan(myURLSpan, doc.getSpanStart(url), doc.getSpanEnd(url), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                ((SpannableStringBuilder) doc).removeSpan(url);
            }
        }
        return doc;
    }

    private String getNameColor() {
        if(!ThemeStore.getInstance().isDefaultTheme()){
            return "#666666";
        }else{
            return "#666666";
        }
    }
}
