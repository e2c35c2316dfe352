/*
 * Models one entry of a notification feed read by Gson and turns it into a sentence for display.
 * decorateContent reads action, picks a localized format string for it, fills it with HTML anchors
 * that userLink builds for the sender and the other users or note owners, and passes the text to
 * htmlFormat. htmlFormat parses that HTML and swaps each link span for a RenderingUtil.ClickSpan
 * that carries the user name. The result lands in description, which is not read from JSON and
 * stays unset until decorateContent runs.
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
import com.vellefen.plus.WApplication;
import com.vellefen.plus.util.RenderingUtil;

import java.util.List;

public class WPNotifyFeed extends BaseType implements Decorator {
    /**
     * Action codes compared against action. The switch in decorateContent uses the literal values,
     * and RECOMMEND_HOT and RECOMMEND_PARTY have no case there, so those entries get no
     * description.
     */
    public static final int COMMENT = 5;
    public static final int FOLLOW = 1;
    public static final int LIKE = 2;
    public static final int RECOMMEND = 31;
    public static final int RECOMMEND_HOT = 4;
    public static final int RECOMMEND_PARTY = 18;
    public static final int SUBSCRIBE = 30;
    @SerializedName("action")
    public int action;
    @SerializedName("board")
    public WPBoard board;
    @SerializedName("comment")
    public WPNote comment;
    /**
     * Built by decorateContent; it is transient, so Gson neither fills nor writes it.
     */
    public transient SpannableStringBuilder description;
    @SerializedName("from")
    public WPUser fromUser;
    @SerializedName("id")
    public String id;
    @SerializedName("note")
    public WPNote note;
    @SerializedName("notes")
    public List<WPNote> notes;
    @SerializedName("init_time")
    public long time;
    @SerializedName("users")
    public List<WPUser> users;

    @Override
    public void decorateContent() {
        // With no sender, the format gets an empty string in its first slot instead of a link.
        String fromLink;
        if (fromUser != null) {
            fromLink = userLink(fromUser.getName());
        } else {
            fromLink = "";
        }
        switch (action) {
            case 1:
                // Follow: the first user always gets a link, and with more users the count of the
                // rest is added, e.g. three users give otherCount "2".
                if (users != null && !users.isEmpty() && users.size() > 0) {
                    WPUser user = users.get(0);
                    String userLink = userLink(user.getName());
                    if (users.size() > 1) {
                        String otherCount = String.valueOf(users.size() - 1);
                        String format = WApplication.getAppResources().getString(R.string.moving_follow_users);
                        description = htmlFormat(String.format(format, fromLink, userLink, otherCount));
                        // Leaving the switch here means the single-user format below is used only
                        // when exactly one user is listed.
                        break;
                    }
                    String format = WApplication.getAppResources().getString(R.string.moving_follow_user);
                    description = htmlFormat(String.format(format, fromLink, userLink));
                }
                break;
            case 2:
                if (notes != null && !notes.isEmpty()) {
                    // Several liked notes are summed up by their count alone; a single note names
                    // its owner and takes the video wording when the note has a video URL.
                    if (notes.size() > 1) {
                        String format = WApplication.getAppResources().getString(R.string.moving_like_notes_desc);
                        description = htmlFormat(String.format(format, fromLink, Integer.valueOf(notes.size())));
                        break;
                    }
                    WPNote likedNote = notes.get(0);
                    String ownerLink = userLink(likedNote.getUser().getName());
                    String format;
                    if (!TextUtils.isEmpty(likedNote.getVideoUrl())) {
                        format = WApplication.getAppResources().getString(R.string.moving_like_video_desc);
                    } else {
                        format = WApplication.getAppResources().getString(R.string.moving_like_note_desc);
                    }
                    description = htmlFormat(String.format(format, fromLink, ownerLink));
                }
                break;
            case 5: {
                // Comment: links to the owner of note, so this case expects note and its user to
                // be set.
                String ownerLink = userLink(this.note.getUser().getName());
                String format = WApplication.getAppResources().getString(R.string.moving_comment);
                description = htmlFormat(String.format(format, fromLink, ownerLink));
                break;
            }
            case 30:
                // Subscribe and recommend put only the sender link in the text and also run it
                // through RenderingUtil.convetExpression; both need board to be present but don't
                // use it in the text.
                if (board != null) {
                    String subscribe = WApplication.getAppResources().getString(R.string.moving_subscribe);
                    description = RenderingUtil.convetExpression(htmlFormat(String.format(subscribe, fromLink)));
                }
                break;
            case 31:
                if (board != null) {
                    String recommend = WApplication.getAppResources().getString(R.string.moving_recommend);
                    description = RenderingUtil.convetExpression(htmlFormat(String.format(recommend, fromLink)));
                }
                break;
            default:
                break;
        }
    }

    private static String userLink(String name) {
        // Escaping makes any HTML in the name show as plain text. The same escaped string is both
        // href and label, so the later ClickSpan receives the name, and a null name produces the
        // text null.
        String encoded = name == null ? "null" : TextUtils.htmlEncode(name);
        return "<a href='" + encoded + "'>" + encoded + "</a>";
    }

    /**
     * Parses the html and swaps every link span for a clickable span.
     */
    private SpannableStringBuilder htmlFormat(String content) {
        Spanned spanned = Html.fromHtml(content);
        // Only a SpannableStringBuilder result can have its spans changed in place.
        if (spanned instanceof SpannableStringBuilder) {
            URLSpan[] urls = spanned.getSpans(0, spanned.length(), URLSpan.class);
            for (URLSpan url : urls) {
                // Each ClickSpan covers exactly the range of the link it replaces, and removing
                // the URLSpan leaves only the click span on that range.
                RenderingUtil.ClickSpan clickSpan = new RenderingUtil.ClickSpan(url.getURL());
                ((Spannable) spanned).setSpan(clickSpan, spanned.getSpanStart(url), spanned.getSpanEnd(url), 34);
                ((SpannableStringBuilder) spanned).removeSpan(url);
            }
        }
        return (SpannableStringBuilder) spanned;
    }
}
