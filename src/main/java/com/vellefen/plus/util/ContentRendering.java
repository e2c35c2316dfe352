/*
 * Converts post text to HTML and spans. renderContent HTML-escapes text and links @ tokens,
 * renderTrendText links #topic# tags, renderHttpText links web addresses, and renderNewline turns
 * line feeds into <br>. htmlFormat parses the HTML and replaces link spans with red clickable
 * spans and image spans with baseline-aligned ones. convetExpression turns [key] tokens into
 * emoticon drawables found through ExpressionList. Each pattern is compiled on first use and
 * cached in the instance.
 */
package com.vellefen.plus.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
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

import com.vellefen.plus.ui.VellefenPlusApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentRendering {
    /**
     * The instance is created eagerly; because the field is public and can be set to null,
     * getInstance recreates it.
     */
    public static ContentRendering instance = new ContentRendering();
    public static ContentRendering getInstance() {
        if (instance == null) {
            instance = new ContentRendering();
        }
        return instance;
    }
    /**
     * Read once when the class loads; convetExpression needs this application context for
     * resources.
     */
    private static Context mContext = VellefenPlusApplication.context;
    public String renderContent(Context context, String content) {
        String readyContent = content;
        // Null or empty text skips escaping, and renderMentionText returns "". Escaping before
        // linking keeps user-typed tags inert, e.g. "a<b @x" gives "a&lt;b <a href='@x'>@x</a>".
        // The static instance is used rather than this.
        readyContent = instance.renderMentionText(TextUtils.isEmpty(readyContent) ? readyContent : TextUtils.htmlEncode(readyContent));
        return readyContent;
    }

    public ContentRendering() {

    }

    public static SpannableStringBuilder convetExpression(CharSequence text) {
        // Lazily matches non-space characters in brackets; "[smile]" yields key "smile" after the
        // brackets are cut off.
        String regex = "\\[(\\S+?)\\]";
        Pattern pattern = Pattern.compile(regex);
        Resources resources = mContext.getResources();
        Matcher matcher = pattern.matcher(text);
        SpannableStringBuilder spannableString = new SpannableStringBuilder(text);
        while (matcher.find()) {
            String key = matcher.group();
            key = key.substring(1, key.length() - 1);
            try {
                // The drawable name is the ExpressionList value plus "_s", looked up in the app's
                // package; getIdentifier returns 0 when no such drawable exists, and the token
                // stays plain text.
                int emotionRsId = resources.getIdentifier(ExpressionList.getInstance(mContext).getValue(key) + "_s", "drawable", "com.vellefen.plus");
                if (emotionRsId != 0) {
                    Drawable d = resources.getDrawable(emotionRsId);
                    d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                    ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
                    spannableString.setSpan(span, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } catch (Exception e) {
                // Any exception stops the scan: tokens before it keep their images, and later ones
                // stay text.
                break;
            }
        }
        return spannableString;
    }



    private String getPunctuation() {
        // A regex fragment of punctuation characters, passed to String.format by the pattern
        // getters.
        return "`~!@#\\$%\\^&*()=+\\[\\]{}\\|/\\?<>,\\.:\\u00D7\\u00B7\\u2014-\\u2026\\u3001-\\u3011\\uFE30-\\uFFE5";
    }

    private Pattern trendPattern;

    private Pattern getTrendPattern() {
        if (trendPattern == null) {
            // Matches text between two '#' made of whitespace, '|', half- or full-width commas,
            // word characters or CJK ideographs, e.g. "#news#".
            trendPattern = Pattern.compile(String.format("#[\\s|，|,|\\w|\\u4e00-\\u9fa5]+#", getPunctuation()));
        }
        return trendPattern;
    }

    public String renderTrendText(String content) {
        String text = content;
        Pattern pattern = getTrendPattern();
        Matcher matcher = pattern.matcher(text);
        List<String> array = new ArrayList<>();
        int length = text.length();
        // Collects each distinct match once, in order; the counter caps the loop at length+1
        // finds.
        while (length-- >= 0) {
            if (!matcher.find())
                break;
            if (array.indexOf(matcher.group()) == -1) {
                array.add(matcher.group());
            }
        }
        String temp = text;
        String realText;
        for (int i = 0; i < array.size(); i++) {
            realText = array.get(i);
            realText = "<a href=\"" + realText + "\">" + realText + "</a>";
            // String.replace rewrites every occurrence, so "#a# x #a#" gets both copies wrapped
            // after one pass for "#a#".
            temp = temp.replace(array.get(i), realText);
        }
        return temp;
    }


    private Pattern mentionPattern;

    private Pattern getMentionPattern() {
        if (mentionPattern == null) {
            // Matches a run of non-space, non-@ characters containing one @, so both "@bob" and
            // "me@host" become single tokens.
            mentionPattern = Pattern.compile(String.format("[^@\\s]*@[^@\\s]*", getPunctuation()));
        }
        return mentionPattern;
    }

    public synchronized String renderMentionText(String content) {
        if (TextUtils.isEmpty(content))
            return "";
        Matcher matcher = getMentionPattern().matcher(content);
        // $0 is the whole match, used as both href and text: "@bob" becomes "<a
        // href='@bob'>@bob</a>".
        return matcher.replaceAll("<a href='$0'>$0</a>");
    }

    private Pattern httpPattern;

    private Pattern getWebPattern() {
        if (httpPattern == null) {
            // Accepts http or https, a dotted host of letters, digits and underscores, an optional
            // port, path segments, a query joined by the escaped "&amp;", and a fragment.
            httpPattern = Pattern.compile("http[s]*://[[[^/:]&&[a-zA-Z_0-9]]\\.]+(:\\d+)?(/[a-zA-Z_0-9]+)*(/[a-zA-Z_0-9]*([a-zA-Z_0-9]+\\.[a-zA-Z_0-9]+)*)?(\\?((&amp;)?[a-zA-Z_0-9]+=[%[a-zA-Z_0-9]-]*)*)*(#[[a-zA-Z_0-9]|-]+)?");
        }
        return httpPattern;
    }

    public String renderHttpText(String content) {
        if (TextUtils.isEmpty(content))
            return "";
        String text = content;
        Pattern pattern = getWebPattern();
        Matcher matcher = pattern.matcher(text);
        StringBuffer sb = new StringBuffer();
        int length = text.length();
        while (length-- >= 0) {
            if (!matcher.find())
                break;
            String realText = matcher.group();
            // quoteReplacement keeps a '$' or '\' in the URL from being read as a group reference.
            matcher.appendReplacement(sb, Matcher.quoteReplacement("<a href='" + realText + "'>" + realText + "</a>"));
        }
        // Copies the text after the last match.
        matcher.appendTail(sb);
        text = sb.toString();
        return text;
    }

    private Pattern newlinePattern;

    private Pattern getNewLine() {
        if (newlinePattern == null) {
            newlinePattern = Pattern.compile("\n");
        }
        return newlinePattern;
    }

    public String renderNewline(String content) {
        if (TextUtils.isEmpty(content))
            return "";
        String text = content;
        Pattern pattern = getNewLine();
        Matcher matcher = pattern.matcher(text);
        int length = text.length();
        while (length-- >= 0) {
            if (!matcher.find())
                break;
            String realText = matcher.group();
            // The first replace converts every line feed, so later passes change nothing:
            // "a\nb\nc" gives "a<br>b<br>c".
            text = text.replace(realText, "<br>");
        }
        return text;
    }

    public Spanned htmlFormat(Context ctx, String html) {
        Spanned spanned = Html.fromHtml(html);
        // Spans are replaced only when the parsed result is a SpannableStringBuilder; any other
        // Spanned is returned unchanged.
        if (spanned instanceof SpannableStringBuilder) {
            URLSpan[] urlSpans = spanned.getSpans(0, spanned.length(), URLSpan.class);
            for (URLSpan urlSpan : urlSpans) {
                MyURLSpan myURLSpan = new MyURLSpan(ctx, urlSpan.getURL());
                ((Spannable) spanned).setSpan(myURLSpan, spanned.getSpanStart(urlSpan), spanned.getSpanEnd(urlSpan), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                ((SpannableStringBuilder) spanned).removeSpan(urlSpan);
            }
            ImageSpan[] imageSpans = spanned.getSpans(0, spanned.length(), ImageSpan.class);
            for (ImageSpan imageSpan : imageSpans) {
                int start = spanned.getSpanStart(imageSpan);
                int end = spanned.getSpanEnd(imageSpan);
                // Re-adds the same drawable aligned to the text baseline instead of the default
                // alignment.
                ImageSpan imageSpanreplace = new ImageSpan(imageSpan.getDrawable(), ImageSpan.ALIGN_BASELINE);
                ((SpannableStringBuilder) spanned).setSpan(imageSpanreplace, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                ((SpannableStringBuilder) spanned).removeSpan(imageSpan);
            }
        }
        return spanned;
    }

    /**
     * Draws link text red without an underline; onClick branches on the URL prefix http, @ or #.
     */
    private class MyURLSpan extends ClickableSpan {
        private String mUrl;

        public MyURLSpan(Context ctx, String url) {
            mUrl = url;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.RED);//设置文字颜色
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            if (mUrl.startsWith("http")) {
            } else if (mUrl.startsWith("@")) {
            } else if (mUrl.startsWith("#")) {
            }
        }
    }
}
