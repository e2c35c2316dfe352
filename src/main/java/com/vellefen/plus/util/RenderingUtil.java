/*
 * Turns post text into HTML and styled spans. commonRender runs the trend, web-link and mention
 * renderers in that order on one string, each wrapping its matches in anchor tags; htmlFormat
 * parses such HTML and swaps each link span for a ClickSpan that opens app pages, and
 * convetExpression turns bracketed emotion codes into inline images. The renderers share one
 * instance whose regex patterns are compiled lazily on first use.
 */
package com.vellefen.plus.util;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.View;

import com.vellefen.core.utils.TransactionUtil;
import com.vellefen.plus.R;
import com.vellefen.plus.Utils;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.emotion.EmotionUtil;
import com.vellefen.plus.system.AccountStore;
import com.vellefen.plus.system.ActivityUrlMap;
import com.vellefen.plus.theme.ThemeStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RenderingUtil {
    private Pattern mentionPattern;
    private Pattern trendPattern;
    private Pattern httpPattern;
    private Pattern newlinePattern;
    /**
     * Created eagerly; getInstance only builds a new one if this public field has been set to
     * null.
     */
    public static RenderingUtil instance = new RenderingUtil();

    private RenderingUtil() {

    }

    public static RenderingUtil getInstance() {
        if (instance == null) {
            instance = new RenderingUtil();
        }
        return instance;
    }

    public static SpannableStringBuilder convetExpression(CharSequence oldStr) {
        // Matches the shortest run of non-space characters in square brackets; codes that
        // EmotionUtil maps to 0 stay as plain text.
        String text = "\\[(\\S+?)\\]";
        final Pattern pattern = Pattern.compile(text);
        Resources res = WApplication.getContext().getResources();
        Matcher matcher = pattern.matcher(oldStr);
        SpannableStringBuilder sBuilder = new SpannableStringBuilder(oldStr);
        while (matcher.find()) {
            String resString = matcher.group();
            try {
                int resId = EmotionUtil.getResidFromSEmontion(resString);
                if (resId != 0) {
                    Drawable d = res.getDrawable(resId);
                    d.setBounds(0, 0, Utils.dpToPix(15), Utils.dpToPix(15));
                    ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
                    sBuilder.setSpan(span, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } catch (Exception e) {
                // Any failure stops the scan, keeping the images placed so far.
                break;
            }
        }
        return sBuilder;
    }

    public static Spanned htmlFormat(String content) {
        Spanned spanned = Html.fromHtml(content);
        // Link spans are swapped only when the result is a SpannableStringBuilder; otherwise the
        // plain URLSpans remain.
        if (spanned instanceof SpannableStringBuilder) {
            URLSpan[] urls = spanned.getSpans(0, spanned.length(), URLSpan.class);
            for (URLSpan url : urls) {
                // Each ClickSpan covers the range of the URLSpan it replaces, and the original is
                // removed so taps reach ClickSpan.onClick.
                ClickSpan myURLSpan = new ClickSpan(url.getURL());
                ((Spannable) spanned).setSpan(myURLSpan, spanned.getSpanStart(url), spanned.getSpanEnd(url),
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                ((SpannableStringBuilder) spanned).removeSpan(url);
            }
        }
        return spanned;
    }

    /**
     * Characters that end a mention, written for use inside a regex character class.
     */
    private String getPunctuation() {
        return "`~!@#\\$%\\^&*()=+\\[\\]{}\\|/\\?<>,\\.:\\u00D7\\u00B7\\u2014-\\u2026\\u3001-\\u3011\\uFE30-\\uFFE5";
    }

    private Pattern getTrendPattern() {
        if (trendPattern == null) {
            trendPattern = Pattern.compile("#[^#]+#");
        }
        return trendPattern;
    }

    public String renderTrendText(String oldText, HashMap<String, String> trendMap) {
        Matcher matcher = getTrendPattern().matcher(oldText);
        List<String> trendList = new ArrayList<String>();
        int n = oldText.length();
        while (--n >= 0 && matcher.find()) {
            if (trendList.indexOf(matcher.group()) == -1) {
                trendList.add(matcher.group());
            }
        }
        // The whole text is HTML-escaped first, so topics are searched in escaped form and only
        // the inserted anchors stay raw.
        oldText = TextUtils.htmlEncode(oldText);
        for (int i = 0; i < trendList.size(); i++) {
            String trendName = trendList.get(i).replace("#", "");
            if (trendMap != null && trendMap.get(trendName) != null) {
                // String.replace rewrites every occurrence at once. Example: "a #cats# b #cats#"
                // collects "#cats#" once, and both copies become the same anchor followed by a
                // space.
                oldText = oldText.replace(TextUtils.htmlEncode(trendList.get(i)), "<a href=\"" + ActivityUrlMap.getTagNotesUrl(trendMap.get(trendName), trendName, "0") + "\">#" + TextUtils.htmlEncode(trendName) + "#</a> ");
            } else {
                // Without a map entry the link uses the name between the outer # marks, and topics
                // spanning a newline stay as escaped text.
                if (!trendList.get(i).contains("\n")) {
                    oldText = oldText.replace(TextUtils.htmlEncode(trendList.get(i)), "<a href=\"" + ActivityUrlMap.getTagNotesUrl(null, trendList.get(i).substring(1, trendList.get(i).length() - 1), "0") + "\">" + TextUtils.htmlEncode(trendList.get(i)) + "</a> ");
                }
            }
        }
        return oldText;
    }

    private Pattern getMentionPattern() {
        String text = String.format("@[^@\\s%s]+", getPunctuation());
        if (mentionPattern == null) {
            mentionPattern = Pattern.compile(text);
        }
        return mentionPattern;

    }

    public synchronized String renderMentionText(String oldText) {
        if (!TextUtils.isEmpty(oldText)) {
            // The first alternative matches whole anchor elements, so mentions inside links made
            // earlier are not wrapped again.
            Matcher matcher = Pattern.compile("<a\\s[^>]*>.*?</a>|" + getMentionPattern().pattern()).matcher(oldText);
            StringBuffer sb = new StringBuffer();
            while (matcher.find()) {
                String found = matcher.group();
                if (found.startsWith("<")) {
                    // Skipping without appendReplacement leaves the anchor in place; the next
                    // appendReplacement or appendTail copies it unchanged.
                    continue;
                }
                // Example: "@bob: hi" matches "@bob", since the colon is in the punctuation set,
                // and the link is built for "bob".
                String mention = found.substring(1, found.length());
                // quoteReplacement keeps any $ or \ in the link from being read as group
                // references.
                matcher.appendReplacement(sb, Matcher.quoteReplacement(
                        "<a href='" + ActivityUrlMap.getProfileUrl(null, mention) + "'>" + found + "</a> "));
            }
            matcher.appendTail(sb);
            return sb.toString();
        } else {
            return "";
        }
    }


    private Pattern getWebPattern() {
        if (httpPattern == null) {
            httpPattern = Pattern.compile("http[s]*://[^\\s]+");
        }
        return httpPattern;
    }

    public String renderHttpText(String oldText) {
        if (!TextUtils.isEmpty(oldText)) {
            Matcher matcher = getWebPattern().matcher(oldText);
            StringBuffer sb = new StringBuffer();
            while (matcher.find()) {
                String url = matcher.group();
                matcher.appendReplacement(sb, Matcher.quoteReplacement("<a href='" + url + "'>" + url + "</a> "));
            }
            matcher.appendTail(sb);
            return sb.toString();
        } else {
            return "";
        }
    }

    private Pattern getNewLine() {
        if (newlinePattern == null) {
            newlinePattern = Pattern.compile("\n");
        }
        return newlinePattern;
    }

    public String renderNewline(String oldText) {
        if (!TextUtils.isEmpty(oldText)) {
            Matcher matcher = getNewLine().matcher(oldText);
            int n = oldText.length();
            // String.replace turns every newline into <br> on the first match; later rounds change
            // nothing.
            while (--n >= 0 && matcher.find()) {
                String url = matcher.group();
                oldText = oldText.replace(url, "<br>");
            }
            return oldText;
        } else {
            return "";
        }
    }


    public static String rendexShowComment(String str) {
        String commentText = "";
        // Each line is read as name:text, and the limit of 2 keeps further colons in the text.
        // Example: "amy:hi:there" gives a link for amy, then " : ", then the rendered "hi:there".
        // A line without a colon yields only the name link.
        if (str.length() > 0) {
            String[] comments = str.split("\\n");
            for (int i = 0; i < comments.length; i++) {
                String[] text = comments[i].split(":", 2);
                for (int j = 0; j < text.length; j++) {
                    if (j == 0) {
                        if (i != 0) commentText += "<br/>";
                        commentText += "<a href=\"" + TextUtils.htmlEncode(ActivityUrlMap.getProfileUrl("", text[j])) + "\">" + TextUtils.htmlEncode(text[j]) + "</a> : ";
                    } else {
                        commentText += commonRender(text[j], null);
                    }
                }
            }
        }
        return commentText;
    }

    public static String commonRender(String text, HashMap<String, String> trendMap) {
        RenderingUtil util = RenderingUtil.getInstance();
        String temp = null;
        // Trends run first because renderTrendText escapes the whole string; anchors added by
        // later steps would otherwise be escaped too.
        temp = util.renderTrendText(text, trendMap);
        temp = util.renderHttpText(temp);
        temp = util.renderMentionText(temp);
        return temp;
    }

    public static class ClickSpan extends ClickableSpan {
        public String string;

        public ClickSpan(String url) {
            this.string = url;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ThemeStore.getInstance().getColorByAttrId(R.attr.color_font_8));

            ds.setTypeface(Typeface.DEFAULT_BOLD);
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            // With no current account, the login dialog opens for result with request code 10017
            // and the link is not followed.
            if (AccountStore.getInstance().getCurrentAccount(WApplication.getContext()) == null) {
                ActivityUrlMap.startActivityForResultWithUrl(ActivityUrlMap.getLoginDialog(), 10017, null, TransactionUtil.Transaction.PRESENT_UP);
                return;
            }
            // Links in the app's own scheme or starting with http open directly; any other string
            // is treated as a user name and opens that profile.
            if (string.startsWith("weicoplus://") || string.startsWith("http")) {
                ActivityUrlMap.startActivityWithUrl(string);
            } else {
                ActivityUrlMap.startActivityWithUrl(ActivityUrlMap.getProfileUrlWithName(string));
            }
            widget.invalidate();
        }
    }

}
