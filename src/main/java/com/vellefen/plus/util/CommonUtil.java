package com.vellefen.plus.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.vellefen.core.utils.ActivityUtil;
import com.vellefen.core.utils.DateUtil;
import com.vellefen.core.utils.FileUtil;
import com.vellefen.lightroom.core.util.BitmapUtil;
import com.vellefen.plus.StaticCache;
import com.vellefen.plus.Utils;
import com.vellefen.plus.model.Favour;
import com.vellefen.plus.model.Topic;
import com.vellefen.plus.network.util.BASE64Encoder;
import com.vellefen.plus.network.util.HMACSHA1;
import com.vellefen.plus.network.util.RequestParams;
import com.vellefen.plus.network.util.RequestUtil;
import com.vellefen.plus.ui.VellefenPlusApplication;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import com.vellefen.plus.network.VellefenPlusApi;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Helpers of the older classes: sizes, image urls, dates, the activity stack, small preferences,
 * network state and the OAuth header of the app's server.
 */
public class CommonUtil {

    private static final List<Activity> sActivityStack = new ArrayList<Activity>();

    private static Context context() {
        return VellefenPlusApplication.context;
    }

    private static SharedPreferences preferences(String name) {
        return context().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static int dpToPixels(float dp) {
        return (int) (dp * context().getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The url of the picture at a size: 0 avatar, 1 small square, 2 the picture without query;
     * any other type gives the url as it is.
     */
    public static String imageUrlAdapter(String url, int type) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        switch (type) {
            case 0:
                return Utils.squareUrlWith(url, 90);
            case 1:
                return Utils.squareUrlWith(url, 200);
            case 2:
                return url.split("\\?")[0];
            default:
                return url;
        }
    }

    /**
     * Shown on the main thread: the older screens call it from the network callbacks too.
     */
    public static void showToast(final Context context, final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * How long ago the time was; the server's times are in seconds.
     */
    public static String parseDate(long time, boolean inSeconds) {
        return Utils.parseDate(time, inSeconds);
    }

    /**
     * Whether the picture at the path is not square and has to be cut first.
     */
    public static boolean needCut(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth != options.outHeight;
    }

    /**
     * A tag name without the signs a tag can't hold.
     */
    public static String stringFilter(String str) {
        return str == null ? "" : str.replaceAll("[^\\w\\u4e00-\\u9fa5]", "");
    }

    public static String nowTime() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
    }

    /**
     * With inMillis the current time in milliseconds, else as nowTime().
     */
    public static String nowTime(boolean inMillis) {
        return inMillis ? String.valueOf(System.currentTimeMillis()) : nowTime();
    }

    /**
     * The length as a weibo counts it: a Chinese character is one, two Latin ones are one.
     */
    public static int getStrLength(String str) {
        return Utils.getContentCount(str);
    }

    /**
     * Counts a bind or share on a platform (2 sina ... 9 weixin) in the statistics.
     */
    public static void flurryBindOrShareAction(String action, int platform) {
        MobclickAgent.onEvent(context(), CONSTANT.addNewLabl(action), String.valueOf(platform));
    }

    /**
     * True when the text is null or only blanks.
     */
    public static boolean checkNull(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * Whether the app with this package is installed.
     */
    public static boolean checkAppExit(String packageName) {
        return ActivityUtil.isPackageInstalled(context(), packageName);
    }

    /**
     * The saved searches, newest first; none gives one empty string.
     */
    public static String[] getSearchRecord() {
        return preferences("search_record").getString("record", "").split(",");
    }

    public static void insertSearchRecord(String key) {
        if (checkNull(key)) {
            return;
        }
        removeRecord(key);
        String record = preferences("search_record").getString("record", "");
        preferences("search_record").edit().putString("record", record.length() == 0 ? key : key + "," + record).commit();
    }

    public static void removeRecord(String key) {
        StringBuilder record = new StringBuilder();
        for (String each : getSearchRecord()) {
            if (each.length() > 0 && !each.equals(key)) {
                record.append(record.length() == 0 ? "" : ",").append(each);
            }
        }
        preferences("search_record").edit().putString("record", record.toString()).commit();
    }

    /**
     * A closed banner stays hidden for a day.
     */
    public static boolean isShowBanner() {
        return System.currentTimeMillis() - preferences("banner").getLong("close_time", 0) > 24 * 60 * 60 * 1000L;
    }

    public static void setBannerCloseTime() {
        preferences("banner").edit().putLong("close_time", System.currentTimeMillis()).commit();
    }

    public static void savaAllUpDateParam(boolean showIntroductory, boolean showHelp, boolean isUpdate) {
        preferences("update_param").edit().putBoolean("show_introductory", showIntroductory)
                .putBoolean("show_help", showHelp).putBoolean("is_update", isUpdate).commit();
    }

    public static void savaShowIntroductoryParam(boolean show) {
        preferences("update_param").edit().putBoolean("show_introductory", show).commit();
    }

    public static boolean getUpdaDateParam(String key) {
        return preferences("update_param").getBoolean(key, true);
    }

    public static void setWeixinSelectedParam(boolean selected) {
        preferences("share_param").edit().putBoolean("weixin_selected", selected).commit();
    }

    public static boolean getWeixinSelected() {
        return preferences("share_param").getBoolean("weixin_selected", false);
    }

    public static void insertPopularCache(String json) {
        preferences("popular_cache").edit().putString("popular", json).commit();
    }

    public static String getPopularCache() {
        return preferences("popular_cache").getString("popular", "");
    }

    public static void cachePartyIds(Context context, List<Topic> parties) {
        StringBuilder ids = new StringBuilder();
        for (Topic party : parties) {
            ids.append(ids.length() == 0 ? "" : ",").append(party.getTopicId());
        }
        context.getSharedPreferences("party_cache", Context.MODE_PRIVATE).edit().putString("party_ids", ids.toString()).commit();
    }

    /**
     * Days since the time in seconds, counting the first day.
     */
    public static long parseMoment(long createdAt) {
        return (System.currentTimeMillis() - createdAt * 1000) / (24 * 60 * 60 * 1000L) + 1;
    }

    /**
     * The height of a picture shown at the width, from the "_WIDTHxHEIGHT" end of its url; square
     * when the url gives no size.
     */
    public static int getTimeLineImageHeight(String url, int width) {
        try {
            String[] parts = url.split("\\?")[0].split("_");
            String[] size = parts[parts.length - 1].split("x");
            if (size.length >= 2) {
                int w = Integer.parseInt(size[0]);
                int h = Integer.parseInt(size[1].replaceAll("\\D.*", ""));
                return (int) ((float) h * width / w);
            }
        } catch (Exception e) {
            LogUtil.debugLog("", "getTimeLineImageHeight", "no size in " + url);
        }
        return width;
    }

    public static int getTimeLineDetailImageHeight(String url, int width) {
        return getTimeLineImageHeight(url, width);
    }

    public static String getDateStr(Date date) {
        return getDateStr(DateUtil.DEFAULT_PATTERN, date);
    }

    public static String getDateStr(String pattern, Date date) {
        return Utils.getDateStr(pattern, date);
    }

    /**
     * The time in milliseconds of a date written in the pattern; "0" when it can't be read.
     */
    public static String formatDate(String pattern, String date) {
        try {
            return String.valueOf(new SimpleDateFormat(pattern, Locale.getDefault()).parse(date).getTime());
        } catch (ParseException e) {
            return "0";
        }
    }

    /**
     * A weibo time ("Tue May 31 17:46:55 +0800 2011") as today's hour, this year's day or the date.
     */
    public static String dateString(Context context, String createTime) {
        try {
            Date date = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).parse(createTime);
            return DateUtil.dateStringSmart(date, context);
        } catch (Exception e) {
            return createTime;
        }
    }

    /**
     * Puts the picture into the phone's gallery.
     */
    public static void inserMideaLibrary(Context context, String path) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
    }

    /**
     * Twitter's API and sign-in hosts go through VellefenPlusApi.serverUrl like the app's own.
     */
    public static Twitter getTwitter() {
        Twitter twitter = new TwitterFactory(new ConfigurationBuilder()
                .setRestBaseURL(VellefenPlusApi.serverUrl("https://api.twitter.com/1.1/"))
                .setOAuthRequestTokenURL(VellefenPlusApi.serverUrl("https://api.twitter.com/oauth/request_token"))
                .setOAuthAuthorizationURL(VellefenPlusApi.serverUrl("https://api.twitter.com/oauth/authorize"))
                .setOAuthAuthenticationURL(VellefenPlusApi.serverUrl("https://api.twitter.com/oauth/authenticate"))
                .setOAuthAccessTokenURL(VellefenPlusApi.serverUrl("https://api.twitter.com/oauth/access_token")).build()).getInstance();
        twitter.setOAuthConsumer("<twitter_consumer_key>", "<twitter_consumer_secret>");
        return twitter;
    }

    /**
     * A static map of the place, marked in the middle.
     */
    public static String getMapUrl(int width, int height, double lat, double lon) {
        return Utils.getMapUrl(Math.min(width, 640), Math.min(height, 640), lat, lon);
    }

    /**
     * 0 without a connection, 1 on wifi, 2 on a mobile network.
     */
    public static int getConnectionType() {
        NetworkInfo info = ((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    /**
     * 0 without a connection, 1 on wifi, 2 on a fast mobile network, 3 on a slow (2G) one.
     */
    public static int getNetWorkType() {
        int type = getConnectionType();
        if (type != 2) {
            return type;
        }
        NetworkInfo info = ((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return 3;
            default:
                return 2;
        }
    }

    /**
     * Reads the connection again into VellefenPlusApplication.mConnectionType.
     */
    public static int currentNetworkStatus() {
        VellefenPlusApplication.mConnectionType = getConnectionType();
        return VellefenPlusApplication.mConnectionType;
    }

    public static String rendexShowComment(String str) {
        return RenderingUtil.rendexShowComment(str);
    }

    public static void addStack(Activity activity) {
        sActivityStack.add(activity);
        ActivityUtil.addActivity(activity);
    }

    public static void removeStack(Activity activity) {
        sActivityStack.remove(activity);
        ActivityUtil.removeActivity(activity);
    }

    public static int getActivitySize() {
        return sActivityStack.size();
    }

    /**
     * Finishes the activities from the bottom of the stack up to the index.
     */
    public static void finishActivityInStack(int index) {
        for (int i = Math.min(index, sActivityStack.size() - 1); i >= 0; i--) {
            sActivityStack.remove(i).finish();
        }
    }

    public static void clearStack() {
        finishActivityInStack(sActivityStack.size() - 1);
    }

    public static Activity getTopActivity() {
        return sActivityStack.isEmpty() ? null : sActivityStack.get(sActivityStack.size() - 1);
    }

    /**
     * The topics of the recommendation page with their hot users, from assets/recommend_user.json.
     */
    public static void parseRecommendUser(List<Topic> topicList) {
        try {
            JSONArray array = new JSONArray(readAsset("recommend_user.json"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                Topic topic = new Topic(object);
                topic.setTopicHotUsers(object.optString("hot_users"));
                topicList.add(topic);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The favour categories a new favour can go in, from assets/favour.xml.
     */
    public static void parseFavourXml(List<Favour> favours) {
        InputStream in = null;
        try {
            XmlPullParser parser = android.util.Xml.newPullParser();
            in = context().getAssets().open("favour.xml");
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "favour".equals(parser.getName())) {
                    JSONObject object = new JSONObject();
                    object.put("cat_id", parser.getAttributeValue(null, "cat_id"));
                    object.put("cat_name", parser.getAttributeValue(null, "cat_name"));
                    favours.add(new Favour(object));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtil.StreamUtil.close(in);
        }
    }

    private static String readAsset(String name) throws java.io.IOException {
        return FileUtil.readString(context().getAssets().open(name), "UTF-8");
    }

    public static String getFilterType(Context context, int filterType) {
        return filterType == 0 ? "filter_normal" : "filter_" + filterType;
    }

    /**
     * The parameters as a form body or query: "key=value&key2=value2", values url-encoded.
     */
    public static String generateParamsStr(com.vellefen.plus.vo.RequestParams params) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < params.size(); i++) {
            String key = params.getKey(i);
            String value = params.getValue(key);
            try {
                result.append(i == 0 ? "" : "&").append(key).append("=").append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return result.toString();
    }

    /**
     * The "Authorization" header for the app's server, signed with the current account's token
     * pair exactly as the newer requests are.
     */
    public static String buildHeaderString(String method, String url) {
        return RequestUtil.buildRequestHeader(url, StaticCache.currentOauthToken, StaticCache.currentOauthTokenSecret);
    }

    /**
     * An OAuth 1.0 HMAC-SHA1 header signed with the key (consumer secret and "&").
     */
    public static String buildOauthHeaderString(String method, String url, String key) {
        RequestParams headerParams = new RequestParams();
        headerParams.add(RequestUtil.AccessTokenParams.OAUTH_CONSUMER_KEY, "<twitter_consumer_key>");
        headerParams.add(RequestUtil.AccessTokenParams.OAUTH_NONCE, String.valueOf(UUID.randomUUID()));
        headerParams.add(RequestUtil.AccessTokenParams.OAUTH_SIGNATURE_METHOD, RequestUtil.OAUTH_SIGNATURE_METHOD);
        headerParams.add(RequestUtil.AccessTokenParams.OAUTH_TIMESTAMP, String.valueOf(System.currentTimeMillis() / 1000));
        headerParams.add(RequestUtil.AccessTokenParams.OAUTH_VERSION, RequestUtil.OAUTH_VERSION);
        String baseStr = RequestUtil.generateBaseString(method, url, headerParams);
        headerParams.add(RequestUtil.AccessTokenParams.OAUTH_SIGNATURE, new BASE64Encoder().encode(HMACSHA1.getHmacSHA1(baseStr, key)));
        return RequestUtil.HEADER_STRING_PREFIX + RequestUtil.headerParamsToString(headerParams);
    }

    public static boolean checkRegistUserName(String name) {
        return name != null && name.matches("[\\w\\u4e00-\\u9fa5]{2,20}");
    }

    public static boolean checkEmail(String email) {
        return email != null && email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }

    /**
     * The picture url with the app's name printed on it by the image server.
     */
    public static String buildWaterMakeUrl(String url) {
        return url.split("\\?")[0] + "?watermark/2/text/"
                + Base64.encodeToString("VellefenPlus".getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    public static File bitmapToFile(Bitmap bitmap, String name) {
        File dir = new File(CONSTANT.PICTURE_PATH);
        dir.mkdirs();
        File file = new File(dir, name);
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    public static InputStream bitmapToInputStream(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return new ByteArrayInputStream(out.toByteArray());
    }

    /**
     * Prints the author's name on the downloaded picture and saves it to the gallery.
     */
    public static void createImageMark(Bitmap bitmap, String name, String id) {
        Bitmap marked = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(marked.getWidth() / 25f);
        paint.setShadowLayer(2, 1, 1, Color.BLACK);
        String mark = "@" + name;
        new Canvas(marked).drawText(mark, marked.getWidth() - paint.measureText(mark) - 10, marked.getHeight() - 10, paint);
        File file = new File(CONSTANT.PICTURE_PATH, id + ".jpg");
        if (BitmapUtil.storeImage(marked, file)) {
            inserMideaLibrary(context(), file.getAbsolutePath());
        }
    }

    public static String getUserAgent(Context context) {
        String version = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "VellefenPlus/" + version + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    /**
     * The friend list as it is uploaded: Base64 of its UTF-8 bytes.
     */
    public static String crypter(String str) {
        try {
            return Base64.encodeToString(str.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * The distance in metres between two points (haversine).
     */
    public static double GetDistance(double lat1, double lon1, double lat2, double lon2) {
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        double a = Math.pow(Math.sin((radLat1 - radLat2) / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(Math.toRadians(lon1 - lon2) / 2), 2);
        return Math.round(2 * Math.asin(Math.sqrt(a)) * 6378137.0);
    }
}
