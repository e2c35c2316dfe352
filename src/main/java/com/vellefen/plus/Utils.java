/*
 * Stateless static helpers used across the app. They convert dp to pixels, build image and map
 * URLs, and format times. They also measure post length with GBK byte widths, which catString uses
 * to cut text, and build progress dialogs and popup windows. Other helpers cancel notifications,
 * merge unread-count entries into NotifyMessageInfo lists, and clean up whitespace. parseDate and
 * createDefaultPopupwindow read WApplication's static context, so they need WApplication.onCreate
 * to have run first.
 */
package com.vellefen.plus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.key.Constant;
import com.vellefen.core.utils.DateUtil;
import com.vellefen.core.utils.StringUtil;
import com.vellefen.plus.model.NotifyMessageInfo;
import com.vellefen.plus.network.VellefenPlusApi;
import com.vellefen.plus.system.AppUpdateManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class Utils
{
    public static final int AVATAR = 0;
    public static final int SMALL = 1;
    public static final int WIDTH640 = 2;
    public static final int POPULAR = 3;
    public static final int TOPIC = 4;

    /**
     * Uses the system display metrics and truncates the result; at density 2.0, 10 dp gives 20 px.
     */
    public static int dpToPix(int dp)
    {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                Resources.getSystem().getDisplayMetrics());
    }

    /**
     * Drops any query string and appends a square crop; "a.jpg?x=1" with width 100 gives
     * "a.jpg?imageView2/1/w/100/h/100".
     */
    public static String squareUrlWith(String url,int width)
    {
        if(StringUtil.isEmpty(url))
            return "";
        String[] strings = url.split("\\?");
        return strings[0] + "?imageView2/1/w/"+width+"/h/"+width;
    }

    /**
     * created_at is read as seconds, and the result is whole elapsed days truncated toward zero;
     * 90000 s ago gives "1". Future times give "0" or a negative number.
     */
    public static String parseMoment(long created_at)
    {
        Date createDate = new Date(created_at * 1000);
        Date currentDate = new Date();
        String day = String
                .valueOf((currentDate.getTime() - createDate.getTime()) / 86400000L);
        return day;
    }

    @Deprecated
    public static String parseDate(long created_at, boolean isSec)
    {
        // When isSec is true, seconds are converted to milliseconds before the call.
        return DateUtil.timeAgo(WApplication.getContext(), isSec ? created_at * 1000 : created_at);
    }

    @SuppressLint("SimpleDateFormat")
    public static String getDateStr(String format, Date date)
    {
        // A null date yields null, not an empty string.
        String str = null;
        if (date != null) {
            SimpleDateFormat df = new SimpleDateFormat(format);
            str = df.format(date);
        }
        return str;
    }

    public static String nowTime()
    {
        long dateTaken = System.currentTimeMillis();
        // The kk pattern gives hours from 1 to 24.
        return DateFormat.format("yyyy-MM-dd_kk.mm.ss", dateTaken).toString();
    }

    public static void syso(String string)
    {
        System.out.println("plusdev" + string);
    }

    /** 自定义的计算汉字的数量 */
    private static int getCHCountCustom(String content)
    {
        if (StringUtil.isEmpty(content)) {
            return 0;
        }

        // Relies on the platform's default encoding; under UTF-8 each CJK character takes 3 bytes
        // and adds 2 to the difference, so dividing by 2 counts it once, while ASCII adds 0.
        return (content.getBytes().length - content.length()) / 2;
    }

    /** 计算汉字数 */
    public static int getCHCount(String content)
    {
        if (StringUtil.isEmpty(content)) {
            return 0;
        }

        int chCount = 0;
        try {
            // In GBK, CJK characters take 2 bytes and ASCII takes 1, so bytes minus characters
            // counts the double-byte ones; "ab中" gives 4 - 3 = 1.
            chCount = content.getBytes("GBK").length - content.length();
        } catch (UnsupportedEncodingException e) {
            chCount = getCHCountCustom(content);
        }

        return chCount;
    }

    /** 返回分享微博的字符，全角为1个字符，半角为0.5个字符 */
    public static int getContentCount(String content)
    {
        if (StringUtil.isEmpty(content)) {
            return 0;
        }

        int cnt = 0;
        try {
            // Each half-width character counts one half, and the total is rounded up; "ab中" gives
            // (4 + 1) / 2 = 2.
            cnt = (content.getBytes("GBK").length + 1) / 2;
        } catch (UnsupportedEncodingException e) {
            cnt = getContentCountCustom(content);
        }

        return cnt;
    }

    /** 自定义的返回分享微博的字符，全角为1个字符，半角为0.5个字符 */
    private static int getContentCountCustom(String content)
    {
        if (StringUtil.isEmpty(content)) {
            return 0;
        }

        // getCHCount may itself fall back to the custom count.
        int chCount = getCHCount(content);
        int englishCount = content.length() - chCount;
        // With 2 CJK and 3 ASCII characters this gives 2 + (3 + 1) / 2 = 4.
        return chCount + ((englishCount + 1) / 2);
    }

    /** 将字符串裁剪成指定可读个数的字符 */
    public static String catString(String target, int maxCount)
    {
        // No character counts more than 1, so the first maxCount characters never exceed the
        // limit. The loop grows the cut until its count reaches maxCount exactly. For "abcdefgh"
        // with max 3, the full count is 4; "abc" and "abcd" count 2, so the result is "abcde",
        // which counts 3.
        if (getContentCount(target) > maxCount) {
            int end = maxCount;
            while (getContentCount(target.substring(0, end)) < maxCount)
                ++end;
            target = target.substring(0, end);
        }
        return target;
    }

    /** 创建等待对话框 */
    public static Dialog createProgressDialog(Activity context)
    {
        return createProgressDialog(context, (String) null);
    }

    /** 创建等待对话框 */
    public static Dialog createProgressDialog(Activity context, int resId)
    {
        return createProgressDialog(context, context.getString(resId));
    }

    /** 创建等待对话框 */
    public static Dialog createProgressDialog(Activity context, String text)
    {
        return createProgressDialog(context, text, true);
    }

    /** 创建等待对话框 */
    public static Dialog createProgressDialog(Activity context, int resId,
            boolean showImmediately)
    {
        return createProgressDialog(context, context.getString(resId),
                showImmediately);
    }

    /** 创建等待对话框 */
    public static Dialog createProgressDialog(Activity context, String text,
            boolean showImmediately)
    {
        // Every overload ends here; for null or empty text, the message view keeps its state from
        // the layout.
        View v = context.getLayoutInflater().inflate(
                R.layout.custom_progress_dialog, null);
        if (!TextUtils.isEmpty(text)) {
            TextView tv = (TextView) v.findViewById(R.id.dialog_message);
            tv.setText(text);
            tv.setVisibility(View.VISIBLE);
        }
        Dialog dialog = new Dialog(context);
        Window w = dialog.getWindow();
        // Window features must be requested before setContentView, which comes later.
        w.requestFeature(Window.FEATURE_NO_TITLE);
        // An empty ColorDrawable makes the dialog window background transparent.
        w.setBackgroundDrawable(new ColorDrawable());
        if (showImmediately) {
            // When showImmediately is false, the caller must call show() itself.
            dialog.show();
        }
        dialog.setContentView(v);
        return dialog;
    }

    /**
     * Create a default popup windows.
     */
    public static PopupWindow createDefaultPopupwindow(Activity context)
    {
        return createDefaultPopupwindow(context, null, null);
    }

    public static PopupWindow createDefaultPopupwindow(Activity context,
            View bindView)
    {
        return createDefaultPopupwindow(context, bindView, null);
    }

    public static PopupWindow createDefaultPopupwindow(Activity context,
                                                       View bindView,
                                                       PopupWindow.OnDismissListener listener)
    {
        // A supplied bindView becomes the content; otherwise the default single-option layout is
        // inflated.
        View view = bindView != null ? bindView : context.getLayoutInflater()
                .inflate(R.layout.single_option_popview, null);
        PopupWindow mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Setting a background is what lets outside taps dismiss a PopupWindow on older platform
        // versions.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOnDismissListener(listener);
        // Overrides the FILL_PARENT width with half of WApplication's cached screen width.
        mPopupWindow.setWidth(WApplication.requestScreenWidth() / 2);
        return mPopupWindow;
    }



    public static SharedPreferences getNofityPreferences(Context context)
    {
        // MODE_MULTI_PROCESS makes other processes see changes when they reopen these preferences.
        return context.getSharedPreferences("notify_preference",
                Context.MODE_MULTI_PROCESS);
    }

    public static void cancelWPNotifications(Context context)
    {
        NotificationManager nf = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels ten fixed notification IDs; an ID with no notification showing is ignored.
        nf.cancel(327680);
        nf.cancel(655360);
        nf.cancel(393216);
        nf.cancel(131072);
        nf.cancel(65536);
        nf.cancel(196608);
        nf.cancel(589824);
        nf.cancel(1966080);
        nf.cancel(2031616);
        nf.cancel(262144);
    }

    public static void parseUnreadCount(
            ArrayList<NotifyMessageInfo> messageInfos,
            LinkedTreeMap<String, String> linkedTreeMap)
    {
        // count and type are required; a missing key fails on trim, and non-numeric text throws
        // NumberFormatException.
        int count = Integer.parseInt(linkedTreeMap.get("count").trim());
        int type = Integer.parseInt(linkedTreeMap.get("type").trim());
        String uidStr = linkedTreeMap.get("user_id");
        // A missing user_id gives a uid of 0, and the raw, possibly null, string is still used as
        // the key below.
        long uid = TextUtils.isEmpty(uidStr) ? 0 : Long.parseLong(uidStr.trim());
        // Merges into the first entry of the same category, so type 3 with count 2 and then type 3
        // with count 5 leaves a total of 7.
        for (NotifyMessageInfo m : messageInfos) {
            if (m.category == type) {
                m.total += count;
                m.notifyInfoList.put(uidStr, new NotifyMessageInfo.NotifyInfo(type,
                        count,
                        uid));
                return;
            }
        }

        // When no category matches, a new entry is appended whose total is this count.
        NotifyMessageInfo messageinfo = new NotifyMessageInfo();
        messageinfo.total = count;
        messageinfo.category = type;
        messageinfo.notifyInfoList.put(uidStr, new NotifyMessageInfo.NotifyInfo(type,
                count,
                uid));
        messageInfos.add(messageinfo);
    }

    public static void checkNewVersion(Activity context, boolean userActivite)
    {
        AppUpdateManager updateManager = new AppUpdateManager(context);
        // A user-started check calls the no-argument overload; otherwise null and false are
        // passed.
        if (userActivite){
            updateManager.checkNewVersion();
        }else{
            updateManager.checkNewVersion(null, false);
        }
    }

    public static String removeBlackLines(String content)
    {
        if (StringUtil.isEmpty(content))
            return "";
        // \s also matches newlines, so each run of blank lines and whitespace around them
        // collapses to one newline; "a \n\n  b\n" becomes "a\nb\n".
        String text = content.replaceAll("\\s*\\n\\s*", "\n");
        int start = 0;
        int end = text.length();
        // After collapsing, at most one leading and one trailing newline remain, so "a\nb\n" ends
        // as "a\nb" and "\n" alone as "".
        if (text.charAt(0) == '\n') {
            start = 1;
        }
        if (end > start && text.charAt(end - 1) == '\n') {
            end -= 1;
        }
        return text.substring(start, end);
    }

    public static String getPlusDir(){
        // The directory is created when absent; the result of mkdirs is ignored, and the path is
        // returned either way.
        File file = new File(Constant.SD_PATH);
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }
        return Constant.SD_PATH;
    }


    /**
     * Get map url from google web service.
     */
    public static String getMapUrl(int width, int height, double lat,
                                   double lng)
    {
        // %1$f lat of center.
        // %2$f lng of center;
        // %3$d width
        // %4$d height
        // %5$f lat of marker
        // %6$f lng of marker
        // %7$s, %8$s escaped "|" separators
        final String url = "http://maps.googleapis.com/maps/api/staticmap?" +
                "center=%1$f,%2$f&zoom=16&size=%3$dx%4$d&" +
                "markers=color:red%7$slabel:"
                + "L%8$s%5$f,%6$f" + "&" + "format=jpg&sensor=false&language=zh-cn";
        // Locale.US keeps '.' as the decimal separator for %f, which prints six decimals. The two
        // "%7C" arguments fill the escaped separators in the marker value, and serverUrl then
        // processes the whole URL.
        return VellefenPlusApi.serverUrl(String.format(Locale.US, url, lat, lng, width, height, lat, lng,
                "%7C",
                "%7C"));
    }

}
