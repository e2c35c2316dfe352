/*
 * Maps each VellefenPlusService call onto one network request. Each call picks an address from
 * VellefenPlusApi's path builders or from an outside service, packs its arguments into
 * RequestParams as key/value pairs, and queues a Request with the ResponseWrapper on
 * HttpThreadPool through execute. post sends to the given address with isNeedLogin on. get routes
 * an outside address through serverUrl with isNeedLogin off. Some calls go to execute directly to
 * mix those choices or to upload a file as type 3. qzoneAuthorize, tencentWeiBoAuth and doubanAuth
 * only build and return an address, and the single shared instance keeps no per-call state.
 */
package com.vellefen.plus;

import static com.vellefen.plus.network.VellefenPlusApi.getLomoSSLV1WithPath;
import static com.vellefen.plus.network.VellefenPlusApi.getLomoV1WithPath;
import static com.vellefen.plus.network.VellefenPlusApi.getLomoV2WithPath;
import static com.vellefen.plus.network.VellefenPlusApi.getLomoV3WithPath;
import static com.vellefen.plus.network.VellefenPlusApi.getProfileSSLV1WithPath;
import static com.vellefen.plus.network.VellefenPlusApi.getProfileSSLV3WithPath;
import static com.vellefen.plus.network.VellefenPlusApi.getProfileV1WithPath;
import static com.vellefen.plus.network.VellefenPlusApi.serverUrl;
import static com.vellefen.plus.vo.CommonReqParams.*;

import com.vellefen.plus.model.Accounts;
import com.vellefen.plus.model.BindInfo;
import com.vellefen.plus.model.User;
import com.vellefen.plus.net.HttpThreadPool;
import com.vellefen.plus.net.Request;
import com.vellefen.plus.net.ResponseWrapper;
import com.vellefen.plus.net.TaskWrapper;
import com.vellefen.plus.network.VellefenPlusApi;
import com.vellefen.plus.network.VellefenPlusApi.ParamsKey;
import com.vellefen.plus.vo.AccountRegistReqParams;
import com.vellefen.plus.vo.RequestParams;

import java.util.Map;

import org.json.JSONArray;

/**
 * The older version's network service: each call posts its parameters to the app's server (or
 * sends them to the outside service named) on the HttpThreadPool, and the reply reaches the
 * ResponseWrapper on that worker thread. Hosts and paths are those of VellefenPlusApi.
 */
public class HttpVellefenPlusService implements VellefenPlusService {

    /**
     * Sent as APPID by registAccount and under ParamsKey.CONSUMER_KEY by accountSinaLogin. The
     * other keys below each serve the calls of one outside service.
     */
    private static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
    private static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
    private static final String QZONE_APP_ID = "YOUR_QZONE_APP_ID";
    private static final String TENCENT_WEIBO_APP_KEY = "YOUR_TENCENT_WEIBO_APP_KEY";
    private static final String DOUBAN_API_KEY = "YOUR_DOUBAN_API_KEY";
    /**
     * doubanAuth and getDoubanAccessToken both send this one constant as redirect_uri, so changing
     * it changes both requests together.
     */
    private static final String DOUBAN_REDIRECT_URI = "http://callback.example";

    /**
     * Built once when the class loads and handed out by getInstance. The class has no instance
     * fields for calls to share.
     */
    private static HttpVellefenPlusService instance = new HttpVellefenPlusService();

    public static HttpVellefenPlusService getInstance() {
        return instance;
    }

    /**
     * Runs the request on the pool: type 1 hands the reply over, type 3 uploads "fileupload".
     */
    private void execute(String methods, String url, RequestParams params, int type, boolean isNeedLogin,
                         ResponseWrapper response) {
        // A fresh Request and TaskWrapper are built for each call, so queued tasks share nothing
        // except the caller's params and response wrapper.
        Request request = new Request();
        request.methods = methods;
        request.url = url;
        request.params = params;
        request.type = type;
        request.isNeedLogin = isNeedLogin;
        TaskWrapper task = new TaskWrapper();
        task.requestWrapper = request;
        task.responseWrapper = response;
        // The task is queued last, after every field is set, so the pool only receives a filled
        // task.
        HttpThreadPool.getInstance().addTask(task);
    }

    /**
     * A call to the app's server, signed for the signed-in account.
     */
    private void post(String url, RequestParams params, ResponseWrapper response) {
        // Unlike get, the address is used as given rather than passed through serverUrl: method
        // POST, type 1, isNeedLogin true.
        execute("POST", url, params, 1, true, response);
    }

    /**
     * A call to an outside service, authorized by its own parameters.
     */
    private void get(String url, RequestParams params, ResponseWrapper response) {
        // Unlike post, the outside address goes through serverUrl and isNeedLogin is false, so any
        // token has to travel in params, where each caller puts it.
        execute("GET", serverUrl(url), params, 1, false, response);
    }

    /**
     * Reads the varargs as key, value, key, value: params(USER_ID, "7", COUNT, 20) adds USER_ID
     * with "7", then COUNT with 20. An odd count throws ArrayIndexOutOfBoundsException at the last
     * key, and a non-String key throws ClassCastException. Values keep their types (int, double,
     * JSONArray) and go to add unchanged.
     */
    private static RequestParams params(Object... keysAndValues) {
        RequestParams params = new RequestParams();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.add((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    /**
     * An address to open in the web view, its parameters in the query.
     */
    private static String authorizeUrl(String url, Object... keysAndValues) {
        // Uses the network.util RequestParams because its convert2url gives the query string.
        // Nothing is sent; only the finished address is returned.
        com.vellefen.plus.network.util.RequestParams query = new com.vellefen.plus.network.util.RequestParams();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            query.add((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        // A "?" is always added before the query, so url must not already carry a query. serverUrl
        // is then applied to the whole string.
        return serverUrl(url + "?" + query.convert2url());
    }

    /**
     * Puts each string into an org.json JSONArray, so {"a","b"} becomes ["a","b"] and an empty
     * array becomes []. A null array throws NullPointerException in the loop.
     */
    private static String toJson(String[] values) {
        JSONArray array = new JSONArray();
        for (String each : values) {
            array.put(each);
        }
        return array.toString();
    }

    // ---------------- Qzone ----------------

    @Override
    public void getRequestToken(String token_url, String callback_url, ResponseWrapper responseWrapper) {
        // Calls execute directly to get a mix: the address goes through serverUrl as in get, but
        // isNeedLogin is true as in post. The callback address is the only parameter.
        execute("POST", serverUrl(token_url), params("oauth_callback", callback_url), 1, true, responseWrapper);
    }

    /**
     * Returns the authorize address with the six arguments as query pairs in this order. state
     * uses the shared STATE key, and nothing is sent.
     */
    @Override
    public String qzoneAuthorize(String response_type, String client_id, String redirect_uri, String scope,
                                 String state, String display) {
        return authorizeUrl("https://graph.qq.com/oauth2.0/authorize", "response_type", response_type,
                "client_id", client_id, "redirect_uri", redirect_uri, "scope", scope, STATE, state,
                "display", display);
    }

    /**
     * GET with the login flag off, carrying only the access token. The reply goes to
     * responseWrapper without being parsed here.
     */
    @Override
    public void getQzoneOpenId(String access_token, ResponseWrapper responseWrapper) {
        get("https://graph.qq.com/oauth2.0/me", params(AccountRegistReqParams.ACCESS_TOKEN, access_token),
                responseWrapper);
    }

    /**
     * info must not be null, since its open id is read here. The token comes from the argument,
     * not from info.
     */
    @Override
    public void getQzoneUserInfo(String access_token, BindInfo info, ResponseWrapper responseWrapper) {
        get("https://graph.qq.com/user/get_user_info", params(AccountRegistReqParams.ACCESS_TOKEN, access_token,
                "oauth_consumer_key", QZONE_APP_ID, "openid", info.getOpenId()), responseWrapper);
    }

    /**
     * A POST through execute to the outside address with the login flag off. Both the token and
     * the open id come from info, and type is sent as an int.
     */
    @Override
    public void qzoneAddShare(String title, String url, String comment, String summary, String images, int type,
                              String playUrl, BindInfo info, ResponseWrapper responseWrapper) {
        execute("POST", serverUrl("https://graph.qq.com/share/add_share"), params(
                AccountRegistReqParams.ACCESS_TOKEN, info.getAccessToken(), "oauth_consumer_key", QZONE_APP_ID,
                "openid", info.getOpenId(), "format", "json", "title", title, URL, url, COMMENT, comment,
                "summary", summary, "images", images, TYPE, type, "playurl", playUrl), 1, false, responseWrapper);
    }

    // ---------------- tags ----------------

    @Override
    public void addTagForNote(String user_id, String note_id, String[] tag_ids, ResponseWrapper responseWrapper) {
        // tag_ids travels as one JSON array text field, built by toJson.
        post(getLomoV1WithPath("tag/add_note"), params(USER_ID, user_id, NOTE_ID, note_id, TAG_IDS, toJson(tag_ids)),
                responseWrapper);
    }

    @Override
    public void deleteNoteFromTag(String user_id, String note_id, String tag_id, ResponseWrapper responseWrapper) {
        // Removes one tag, so a single tag id goes as plain text, unlike the array in
        // addTagForNote.
        post(getLomoV1WithPath("tag/delete_note"), params(USER_ID, user_id, NOTE_ID, note_id, TAG_ID, tag_id),
                responseWrapper);
    }

    @Override
    public void getTagTimeline(String user_id, String tag_id, String tag, int count, String since_id, String max_id,
                               ResponseWrapper responseWrapper) {
        // Pages by since_id and max_id with count. The tag id and the tag name are both sent as
        // given.
        post(getLomoV1WithPath("tag/timeline"), params(USER_ID, user_id, TAG_ID, tag_id, TAG, tag, COUNT, count,
                SINCE_ID, since_id, MAX_ID, max_id), responseWrapper);
    }

    @Override
    public void updateTagName(String user_id, String tag_id, String tag_name, ResponseWrapper responseWrapper) {
        // The new name goes under NAME, the key createTag also uses.
        post(getLomoV1WithPath("tag/update"), params(USER_ID, user_id, TAG_ID, tag_id, NAME, tag_name),
                responseWrapper);
    }

    @Override
    public void createTag(String name, ResponseWrapper responseWrapper) {
        // The only tag call with no user id in its params; only post's login flag ties it to an
        // account.
        post(getLomoV1WithPath("tag/create"), params(NAME, name), responseWrapper);
    }

    @Override
    public void deleteTag(String user_id, String tag_id, ResponseWrapper responseWrapper) {
        // Deletes by tag id for user_id through the V1 tag path.
        post(getLomoV1WithPath("tag/delete"), params(USER_ID, user_id, TAG_ID, tag_id), responseWrapper);
    }

    @Override
    public void resetTags(String user_id, String[] name, ResponseWrapper responseWrapper) {
        // Sends names, not ids, as JSON array text under TAGS: {"sea","night"} goes as
        // ["sea","night"].
        post(getLomoV1WithPath("tag/reset"), params(USER_ID, user_id, TAGS, toJson(name)), responseWrapper);
    }

    @Override
    public void getUserTagList(String from_id, String user_id, int count, String since_id, String max_id,
                               int horizontal_count, ResponseWrapper responseWrapper) {
        // Uses the V2 path. The page size goes under COUNTPERPAGE, not COUNT, and horizontal_count
        // goes under HORIZONTALCOUNT.
        post(getLomoV2WithPath("user/tags"), params(FROM_ID, from_id, USER_ID, user_id, COUNTPERPAGE, count,
                SINCE_ID, since_id, MAX_ID, max_id, HORIZONTALCOUNT, horizontal_count), responseWrapper);
    }

    @Override
    public void getUserTagTimeline(String from_id, String user_id, String tag_id, int count, String since_id,
                                   String max_id, ResponseWrapper responseWrapper) {
        // Same paging keys as getUserTagList (COUNTPERPAGE, SINCE_ID, MAX_ID), narrowed to one tag
        // id.
        post(getLomoV2WithPath("user/tag_timeline"), params(FROM_ID, from_id, USER_ID, user_id, TAG_ID, tag_id,
                COUNTPERPAGE, count, SINCE_ID, since_id, MAX_ID, max_id), responseWrapper);
    }

    @Override
    public void getTagUsers(String user_id, String tag, String tag_id, int count, int page,
                            ResponseWrapper responseWrapper) {
        // Pages by page number and count rather than by since and max ids as the timelines do.
        post(getLomoV1WithPath("tag/users"), params(USER_ID, user_id, TAG, tag, TAG_ID, tag_id, COUNT, count,
                PAGE, page), responseWrapper);
    }

    @Override
    public void searchUserRecentTag(String user_id, ResponseWrapper responseWrapper) {
        // Only the user id is sent, on the V1 user path.
        post(getLomoV1WithPath("user/recent_tags"), params(USER_ID, user_id), responseWrapper);
    }

    @Override
    public void exploreTags(String user_id, int count, int horizontal_count, ResponseWrapper responseWrapper) {
        // The page size goes under COUNT here, while getUserTagList uses COUNTPERPAGE for the same
        // kind of value.
        post(getLomoV1WithPath("tag/explore"), params(USER_ID, user_id, COUNT, count,
                HORIZONTALCOUNT, horizontal_count), responseWrapper);
    }

    @Override
    public void searchTag(String user_id, String keyword, ResponseWrapper responseWrapper) {
        // V2 search path; the keyword is sent as typed.
        post(getLomoV2WithPath("tag/search"), params(USER_ID, user_id, KEYWORD, keyword), responseWrapper);
    }

    // ---------------- comments ----------------

    @Override
    public void commentDelete(String user_id, String comment_id, ResponseWrapper responseWrapper) {
        // All three comment calls use the V3 path builder.
        post(getLomoV3WithPath("comment/delete"), params(USER_ID, user_id, COMMENT_ID, comment_id), responseWrapper);
    }

    @Override
    public void commentCreate(String note_id, String user_id, String content, String reply_id,
                              ResponseWrapper responseWrapper) {
        // reply_id goes under REPLY_ID beside the note id, the user id and the text.
        post(getLomoV3WithPath("comment/create"), params(NOTE_ID, note_id, USER_ID, user_id, CONTENT, content,
                REPLY_ID, reply_id), responseWrapper);
    }

    @Override
    public void commentList(String note_id, int count, String max_id, String since_id,
                            ResponseWrapper responseWrapper) {
        // Pages by since_id and max_id with count, under the same keys as the other timelines.
        post(getLomoV3WithPath("comment/list"), params(NOTE_ID, note_id, SINCE_ID, since_id, MAX_ID, max_id,
                COUNT, count), responseWrapper);
    }

    // ---------------- account ----------------

    /**
     * Signs in with name and password (xAuth), as VellefenPlusApi.loginAccount does.
     */
    @Override
    public void getAccessToken(String user_name, String password, ResponseWrapper responseWrapper) {
        // xAuthParams receives the exact address that is then requested, so both come from this
        // one variable.
        String url = getProfileSSLV3WithPath("oauth/access_token");
        com.vellefen.plus.network.util.RequestParams oauth = VellefenPlusApi.xAuthParams(url, user_name, password);
        RequestParams params = new RequestParams();
        // Copies each entry from the network.util RequestParams into this package's RequestParams,
        // because execute only takes the latter.
        for (Map.Entry<String, Object> each : oauth.entrySet()) {
            params.add(each.getKey(), each.getValue());
        }
        // The login flag is off because this is the call that obtains the token.
        execute("POST", url, params, 1, false, responseWrapper);
    }

    @Override
    public void registAccount(Accounts accounts, ResponseWrapper responseWrapper) {
        // Login flag off, on the SSL V1 profile path. CONSUMER_KEY goes as APPID, and ten Accounts
        // fields are copied in, the expiry through getExpiredTiem.
        execute("POST", getProfileSSLV1WithPath("account/register"), params(APPID, CONSUMER_KEY,
                AccountRegistReqParams.NAME, accounts.getName(), AccountRegistReqParams.EMAIL, accounts.getEmail(),
                AccountRegistReqParams.PASSWORD, accounts.getPassword(),
                AccountRegistReqParams.AVATAR, accounts.getAvatar(), AccountRegistReqParams.GENDER, accounts.getGender(),
                AccountRegistReqParams.SINA_ID, accounts.getSinaId(), AccountRegistReqParams.SNS, accounts.getSns(),
                AccountRegistReqParams.ACCESS_TOKEN, accounts.getAccessToken(),
                AccountRegistReqParams.EXPIRED_TIME, accounts.getExpiredTiem(),
                AccountRegistReqParams.DEVICE_ID, accounts.getDeviceId()), 1, false, responseWrapper);
    }

    @Override
    public void accountExist(String phoneNum, ResponseWrapper responseWrapper) {
        // Checks a phone number under TEL on the plain V1 profile path, with the login flag off.
        execute("POST", getProfileV1WithPath("account/exist"), params(TEL, phoneNum), 1, false, responseWrapper);
    }

    @Override
    public void accountInfo(String user_id, String from_id, ResponseWrapper responseWrapper) {
        // Sends both from_id and user_id on the V1 lomo path.
        post(getLomoV1WithPath("account/info"), params(FROM_ID, from_id, USER_ID, user_id), responseWrapper);
    }

    @Override
    public void accountUpdateInfo(String user_id, User user, ResponseWrapper responseWrapper) {
        // Copies ten User fields into one request on the profile V1 path, not the lomo one. user
        // must not be null.
        post(getProfileV1WithPath("account/updateinfo"), params(USER_ID, user_id, NAME, user.getName(),
                GENDER, user.getGender(), WEB, user.getWeb(), DESCRIPTION, user.getDescription(),
                FULL_NAME, user.getFullname(), BIRTHDAY, user.getBirthday(), TEL, user.getTel(),
                COUNTRY, user.getCountry(), STATE, user.getState(), CITY, user.getCity()), responseWrapper);
    }

    @Override
    public void accountUpdataAvatar(String user_id, String avatar_path, ResponseWrapper responseWrapper) {
        // Type 3 upload with the file path under FILEUPLOAD and the login flag on, on the SSL V1
        // profile path.
        execute("POST", getProfileSSLV1WithPath("account/updateavatar"), params(USER_ID, user_id,
                FILEUPLOAD, avatar_path), 3, true, responseWrapper);
    }

    @Override
    public void tokenDestory(String user_id, String token, ResponseWrapper responseWrapper) {
        // The token to end travels under the access-token key inside a request that itself has the
        // login flag on.
        post(getProfileV1WithPath("oauth/destroy_token"), params(USER_ID, user_id,
                AccountRegistReqParams.ACCESS_TOKEN, token), responseWrapper);
    }

    @Override
    public void accountUnbind(String user_id, int site, ResponseWrapper responseWrapper) {
        // site is the open platform type number, the same key that accountBind and
        // accountOpenPlatformInfo send.
        post(getLomoV1WithPath("account/unbind"), params(USER_ID, user_id, OPENPLATFORM_TYPE, site), responseWrapper);
    }

    /**
     * Sends the platform account as the bind info list hands it back (access_info, qid).
     */
    @Override
    public void accountBind(String user_id, BindInfo bindInfo, ResponseWrapper responseWrapper) {
        // bindInfo must not be null, because nine of its getters supply the values sent beside
        // user_id.
        post(getLomoV1WithPath("account/bind"), params(USER_ID, user_id,
                OPENPLATFORM_TYPE, bindInfo.getOpenPlatformType(), ACCOUNT_BIND.PLATFORM_UID, bindInfo.getPlatformUid(),
                AccountRegistReqParams.ACCESS_TOKEN, bindInfo.getAccessToken(),
                AccountRegistReqParams.ACCESS_SECRET, bindInfo.getAccessSecret(),
                ACCOUNT_BIND.SESSION_KEY, bindInfo.getSessionKey(),
                AccountRegistReqParams.EXPIRED_TIME, bindInfo.getExpiredTiem(), "qid", bindInfo.getOpenId(),
                NAME, bindInfo.getName(), AccountRegistReqParams.AVATAR, bindInfo.getAvatar()), responseWrapper);
    }

    @Override
    public void accountBindInfo(String user_id, ResponseWrapper responseWrapper) {
        // Only user_id is sent.
        post(getLomoV1WithPath("account/bindinfo"), params(USER_ID, user_id), responseWrapper);
    }

    @Override
    public void accountSinaLogin(String uid, int register, ResponseWrapper responseWrapper) {
        // SSL V1 path with the login flag off. register is an int sent as given. CONSUMER_KEY goes
        // under ParamsKey.CONSUMER_KEY, not under APPID as in registAccount.
        execute("POST", getLomoSSLV1WithPath("account/sina_login"), params(UID, uid, REGISTER, register,
                ParamsKey.CONSUMER_KEY, CONSUMER_KEY), 1, false, responseWrapper);
    }

    @Override
    public void accountSinaFriends(String user_id, String[] uids, ResponseWrapper responseWrapper) {
        // uids go as JSON array text under the literal key "uids", as in accountRenrenFriends.
        post(getLomoV1WithPath("account/sina_friends"), params(USER_ID, user_id, "uids", toJson(uids)),
                responseWrapper);
    }

    @Override
    public void accountRenrenFriends(String user_id, String[] uids, ResponseWrapper responseWrapper) {
        // Same shape as accountSinaFriends, on a different path.
        post(getLomoV1WithPath("account/renren_friends"), params(USER_ID, user_id, "uids", toJson(uids)),
                responseWrapper);
    }

    @Override
    public void accountOpenPlatformInfo(String user_id, int type, ResponseWrapper responseWrapper) {
        // type goes under OPENPLATFORM_TYPE as an int.
        post(getLomoV1WithPath("account/openplatform_info"), params(USER_ID, user_id, OPENPLATFORM_TYPE, type),
                responseWrapper);
    }

    @Override
    public void uploadSinaFriends(String sina_id, String sina_friends, ResponseWrapper responseWrapper) {
        // Unlike accountSinaFriends, the friend list arrives as one string and is sent unchanged.
        post(getLomoV1WithPath("account/upload_sina_friends"), params(SINA_ID, sina_id, SINA_FRIENDS, sina_friends),
                responseWrapper);
    }

    @Override
    public void feedback(String user_id, String feedback, ResponseWrapper responseWrapper) {
        // The text goes under DESC.
        post(getLomoV1WithPath("feedback"), params(USER_ID, user_id, DESC, feedback), responseWrapper);
    }

    @Override
    public void checkVersionUpdate(String version, ResponseWrapper responseWrapper) {
        // V3 path with the version string as the only parameter.
        post(getLomoV3WithPath("version/get"), params(VERSION, version), responseWrapper);
    }

    // ---------------- notes ----------------

    @Override
    public void getTimelineBannerList(String user_id, ResponseWrapper responseWrapper) {
        // Only user_id is sent.
        post(getLomoV1WithPath("timeline/banner_list"), params(USER_ID, user_id), responseWrapper);
    }

    @Override
    public void noteCreate(String user_id, String note_id, String description, double latitude, double longitude,
                           String location_desc, String tag_location, String with_list, int location_visible,
                           JSONArray tag_ids, JSONArray extend_tags, ResponseWrapper responseWrapper) {
        // SSL V1 path. tag_ids and extend_tags are passed as JSONArray objects rather than turned
        // into text by toJson, and latitude and longitude stay doubles.
        post(getLomoSSLV1WithPath("note/create"), params(USER_ID, user_id, NOTE_ID, note_id,
                DESCRIPTION, description, LAT, latitude, LON, longitude, LOCATION_DESC, location_desc,
                TAG_LOCATION, tag_location, WITH_LIST, with_list, LOCATION_VISIBLE, location_visible,
                TAG_IDS, tag_ids, EXTEND_TAGS, extend_tags), responseWrapper);
    }

    @Override
    public void noteShareSns(String user_id, String note_id, int site_id, ResponseWrapper responseWrapper) {
        // site_id goes under a literal key as an int.
        post(getLomoV1WithPath("note/share_sns"), params(USER_ID, user_id, NOTE_ID, note_id, "site_id", site_id),
                responseWrapper);
    }

    @Override
    public void noteUpload(String filePath, String user_id, String exif, ResponseWrapper responseWrapper) {
        // Type 3 upload on the V3 path, with the picture path under FILEUPLOAD and the exif text
        // beside it.
        execute("POST", getLomoV3WithPath("note/upload"), params(USER_ID, user_id, EXIF, exif,
                FILEUPLOAD, filePath), 3, true, responseWrapper);
    }

    @Override
    public void noteDelete(String note_id, String user_id, ResponseWrapper responseWrapper) {
        // Deletes by note id and user id on the V1 path.
        post(getLomoV1WithPath("note/delete"), params(NOTE_ID, note_id, USER_ID, user_id), responseWrapper);
    }

    @Override
    public void noteGet(String user_id, String note_id, ResponseWrapper responseWrapper) {
        // V3 path with the user id and note id.
        post(getLomoV3WithPath("note/get"), params(USER_ID, user_id, NOTE_ID, note_id), responseWrapper);
    }

    @Override
    public void noteLike(String note_id, String user_id, String action, ResponseWrapper responseWrapper) {
        // action is sent as given under ACTION, the same key profileFollow uses.
        post(getLomoV3WithPath("note/like"), params(NOTE_ID, note_id, ACTION, action, USER_ID, user_id),
                responseWrapper);
    }

    @Override
    public void noteLikeList(String note_id, String user_id, String from_id, int count, String since_id,
                             String max_id, ResponseWrapper responseWrapper) {
        // Pages with COUNTPERPAGE, SINCE_ID and MAX_ID, like noteWithList.
        post(getLomoV1WithPath("note/like_list"), params(FROM_ID, from_id, NOTE_ID, note_id, USER_ID, user_id,
                COUNTPERPAGE, count, SINCE_ID, since_id, MAX_ID, max_id), responseWrapper);
    }

    @Override
    public void noteWithList(String note_id, String user_id, String from_id, int count, String since_id,
                             String max_id, ResponseWrapper responseWrapper) {
        // Same keys as noteLikeList on the with_list path.
        post(getLomoV1WithPath("note/with_list"), params(FROM_ID, from_id, NOTE_ID, note_id, USER_ID, user_id,
                COUNTPERPAGE, count, SINCE_ID, since_id, MAX_ID, max_id), responseWrapper);
    }

    @Override
    public void noteSpam(String note_id, String user_id, int type_id, ResponseWrapper responseWrapper) {
        // type_id goes under TYPE_ID as an int.
        post(getLomoV1WithPath("note/spam"), params(USER_ID, user_id, NOTE_ID, note_id, TYPE_ID, type_id),
                responseWrapper);
    }

    @Override
    public void noteNearby(String note_id, ResponseWrapper responseWrapper) {
        // Only the note id is sent.
        post(getLomoV1WithPath("note/nearby"), params(NOTE_ID, note_id), responseWrapper);
    }

    @Override
    public void getExifInformation(String note_id, ResponseWrapper responseWrapper) {
        // V2 note path with only the note id; post still sets the login flag.
        post(getLomoV2WithPath("note/exif"), params(NOTE_ID, note_id), responseWrapper);
    }

    @Override
    public void noteUserTimeLine(String user_id, String from_id, int count, String since_id, String max_id,
                                 ResponseWrapper responseWrapper) {
        // V3 path paged with COUNT.
        post(getLomoV3WithPath("note/user_timeline"), params(USER_ID, user_id, FROM_ID, from_id, COUNT, count,
                SINCE_ID, since_id, MAX_ID, max_id), responseWrapper);
    }

    @Override
    public void noteHotTimeLine(String user_id, int count, String since_id, String max_id,
                                ResponseWrapper responseWrapper) {
        // V1 path paged with COUNTPERPAGE.
        post(getLomoV1WithPath("note/hot_timeline"), params(USER_ID, user_id, COUNTPERPAGE, count,
                SINCE_ID, since_id, MAX_ID, max_id), responseWrapper);
    }

    @Override
    public void noteFriendTimeLine(String user_id, int type, int count, String since_id, String max_id,
                                   ResponseWrapper responseWrapper) {
        // type goes under TYPE as an int on the V3 path.
        post(getLomoV3WithPath("note/friend_timeline"), params(USER_ID, user_id, TYPE, type, COUNT, count,
                SINCE_ID, since_id, MAX_ID, max_id), responseWrapper);
    }

    @Override
    public void noteLikeTimeLine(String user_id, int count, String since_id, String max_id,
                                 ResponseWrapper responseWrapper) {
        // V1 path paged with COUNTPERPAGE.
        post(getLomoV1WithPath("note/like_timeline"), params(USER_ID, user_id, COUNTPERPAGE, count,
                SINCE_ID, since_id, MAX_ID, max_id), responseWrapper);
    }

    @Override
    public void noteMentionTimeLine(String user_id, int count, String since_id, String max_id,
                                    ResponseWrapper responseWrapper) {
        // V1 path paged with COUNT.
        post(getLomoV1WithPath("note/mention_timeline"), params(USER_ID, user_id, COUNT, count,
                SINCE_ID, since_id, MAX_ID, max_id), responseWrapper);
    }

    @Override
    public void noteLocationTimeLine(String user_id, double latitude, double longitude, int count, String since_id,
                                     String max_id, ResponseWrapper responseWrapper) {
        // Latitude and longitude are sent as doubles under LAT and LON.
        post(getLomoV1WithPath("note/location_timeline"), params(USER_ID, user_id, LAT, latitude, LON, longitude,
                COUNT, count, SINCE_ID, since_id, MAX_ID, max_id), responseWrapper);
    }

    @Override
    public void noteTopicTimeLine(String user_id, String topic_id, int show_detail, int count, String since_id,
                                  String max_id, ResponseWrapper responseWrapper) {
        // show_detail is an int under SHOW_DETAIL, and the page size goes under COUNTPERPAGE.
        post(getLomoV1WithPath("note/topic_timeline"), params(USER_ID, user_id, TOPIC_ID, topic_id,
                SHOW_DETAIL, show_detail, COUNTPERPAGE, count, SINCE_ID, since_id, MAX_ID, max_id), responseWrapper);
    }

    @Override
    public void noteTagTimeline(String user_id, String since_id, String max_id, int count, String tag,
                                ResponseWrapper responseWrapper) {
        // The signature takes since_id, max_id, count, then tag, unlike the other timelines, so
        // callers must follow this order.
        post(getLomoV3WithPath("note/tag_timeline"), params(USER_ID, user_id, TAG, tag, COUNT, count,
                SINCE_ID, since_id, MAX_ID, max_id), responseWrapper);
    }

    @Override
    public void uploadLocation(String user_id, double latitude, double longitude, String location_name,
                               int location_type, String desc, String address, String city, String country,
                               ResponseWrapper responseWrapper) {
        // V2 location path with eight place values beside user_id. location_type is sent as an
        // int.
        post(getLomoV2WithPath("location/upload"), params(USER_ID, user_id, LAT, latitude, LON, longitude,
                LOCATION_NAME, location_name, LOCATION_TYPE, location_type, DESC, desc, ADDRESS, address,
                CITY, city, COUNTRY, country), responseWrapper);
    }

    @Override
    public void geolocationPositionFix(String user_id, String center, ResponseWrapper responseWrapper) {
        // center is one string under the literal key "center".
        post(getLomoV1WithPath("geolocation/position_fix"), params(USER_ID, user_id, "center", center),
                responseWrapper);
    }

    @Override
    public void getPopulars(String user_id, String since_id, String max_id, int count,
                            ResponseWrapper responseWrapper) {
        // The signature takes since_id and max_id before count.
        post(getLomoV1WithPath("popular/get"), params(USER_ID, user_id, SINCE_ID, since_id, MAX_ID, max_id,
                COUNT, count), responseWrapper);
    }

    @Override
    public void searchNote(String user_id, String keyword, ResponseWrapper responseWrapper) {
        // keyword goes under KEYWORD on the V1 search path.
        post(getLomoV1WithPath("search/note"), params(USER_ID, user_id, KEYWORD, keyword), responseWrapper);
    }

    // ---------------- notifications ----------------

    @Override
    public void notifyCounter(String user_id, ResponseWrapper responseWrapper) {
        // Only user_id is sent.
        post(getLomoV1WithPath("notify/counter"), params(USER_ID, user_id), responseWrapper);
    }

    @Override
    public void notifyFriendTimeline(String user_id, int count, String since_id, String max_id,
                                     ResponseWrapper responseWrapper) {
        // Pages with COUNT, SINCE_ID and MAX_ID.
        post(getLomoV1WithPath("notify/friend_timeline"), params(USER_ID, user_id, COUNT, count,
                SINCE_ID, since_id, MAX_ID, max_id), responseWrapper);
    }

    @Override
    public void notifyFriendNotifyCount(String user_id, boolean reset, ResponseWrapper responseWrapper) {
        // reset true goes as 1 and false as 0.
        post(getLomoV1WithPath("notify/friend_notify_count"), params(USER_ID, user_id, RESET, reset ? 1 : 0),
                responseWrapper);
    }

    @Override
    public void notifySuperFriendNotifyCount(String user_id, boolean reset, ResponseWrapper responseWrapper) {
        // Same 1/0 reset rule as notifyFriendNotifyCount, on the super-friend path.
        post(getLomoV1WithPath("notify/super_friend_notify_count"), params(USER_ID, user_id, RESET, reset ? 1 : 0),
                responseWrapper);
    }

    @Override
    public void notifyConfirmFollow(String from_id, String to_id, boolean confirm, ResponseWrapper responseWrapper) {
        // confirm true goes as 1 and false as 0.
        post(getLomoV1WithPath("notify/confirm_follow"), params(FROM_ID, from_id, TO_ID, to_id,
                CONFIRM, confirm ? 1 : 0), responseWrapper);
    }

    @Override
    public void notifyNewFriendCounter(String user_id, ResponseWrapper response) {
        // Only user_id is sent.
        post(getLomoV1WithPath("notify/new_friends_counter"), params(USER_ID, user_id), response);
    }

    @Override
    public void notifySelfTimeline(String user_id, int type, int count, String since_id, String max_id,
                                   ResponseWrapper response) {
        // type goes under TYPE as an int, with COUNT paging.
        post(getLomoV1WithPath("notify/self_timeline"), params(USER_ID, user_id, TYPE, type, COUNT, count,
                SINCE_ID, since_id, MAX_ID, max_id), response);
    }

    @Override
    public void notifyResetCounter(String user_id, int type, String to_uid, ResponseWrapper response) {
        // to_uid goes under TO_UID beside the int type.
        post(getLomoV1WithPath("notify/reset_counter"), params(USER_ID, user_id, TYPE, type, TO_UID, to_uid),
                response);
    }

    // ---------------- people ----------------

    @Override
    public void profileFollowers(String user_id, String from_id, int count, String since_id, String max_id,
                                 ResponseWrapper responseWrapper) {
        // V3 path paged with COUNT.
        post(getLomoV3WithPath("profile/followers"), params(USER_ID, user_id, FROM_ID, from_id, COUNT, count,
                SINCE_ID, since_id, MAX_ID, max_id), responseWrapper);
    }

    @Override
    public void profileFollowing(String user_id, String from_id, int count, String since_id, String max_id,
                                 ResponseWrapper responseWrapper) {
        // The path word is "followings" with an s.
        post(getLomoV3WithPath("profile/followings"), params(USER_ID, user_id, FROM_ID, from_id, COUNT, count,
                SINCE_ID, since_id, MAX_ID, max_id), responseWrapper);
    }

    @Override
    public void profileFollow(String from_id, String to_id, String action, int special, ResponseWrapper response) {
        // special is an int under SUPER.
        post(getLomoV3WithPath("profile/follow"), params(FROM_ID, from_id, TO_ID, to_id, ACTION, action,
                SUPER, special), response);
    }

    @Override
    public void followBatch(String user_id, String following_ids, ResponseWrapper responseWrapper) {
        // following_ids is one string sent as given, not a JSON array built by toJson.
        post(getLomoV2WithPath("profile/follow_batch"), params(USER_ID, user_id, FOLLOWING_IDS, following_ids),
                responseWrapper);
    }

    @Override
    public void profileRemoveFollower(String from_id, String to_id, ResponseWrapper response) {
        // Sends from_id and to_id only.
        post(getLomoV1WithPath("profile/remove_follower"), params(FROM_ID, from_id, TO_ID, to_id), response);
    }

    @Override
    public void profileSpam(String from_id, String to_id, ResponseWrapper response) {
        // Sends from_id and to_id only.
        post(getLomoV1WithPath("profile/spam"), params(FROM_ID, from_id, TO_ID, to_id), response);
    }

    @Override
    public void profileBan(String from_id, String to_id, ResponseWrapper responseWrapper) {
        // Sends from_id and to_id only.
        post(getLomoV1WithPath("profile/ban"), params(FROM_ID, from_id, TO_ID, to_id), responseWrapper);
    }

    @Override
    public void profileUnban(String from_id, String to_id, ResponseWrapper responseWrapper) {
        // Sends from_id and to_id only, the same pair profileBan sends.
        post(getLomoV1WithPath("profile/unban"), params(FROM_ID, from_id, TO_ID, to_id), responseWrapper);
    }

    @Override
    public void profileMe(String user_id, ResponseWrapper responseWrapper) {
        // Only user_id is sent.
        post(getLomoV1WithPath("profile/me"), params(USER_ID, user_id), responseWrapper);
    }

    @Override
    public void profileUser(String user_id, String from_id, int show_detail, ResponseWrapper responseWrapper) {
        // V3 path. show_detail is an int under SHOW_DETAIL.
        post(getLomoV3WithPath("profile/user"), params(FROM_ID, from_id, USER_ID, user_id, SHOW_DETAIL, show_detail),
                responseWrapper);
    }

    @Override
    public void profileRecommend(String user_id, ResponseWrapper responseWrapper) {
        // Only user_id is sent.
        post(getLomoV1WithPath("profile/recommend"), params(USER_ID, user_id), responseWrapper);
    }

    @Override
    public void getProfilePrivateConfig(String user_id, ResponseWrapper responseWrapper) {
        // Reads the settings that profilePrivateConfig writes.
        post(getLomoV1WithPath("profile/get_private_config"), params(USER_ID, user_id), responseWrapper);
    }

    @Override
    public void profilePrivateConfig(String user_id, String comment_config, String dm_config, String share_config,
                                     ResponseWrapper responseWrapper) {
        // The three settings are strings sent as given.
        post(getLomoV1WithPath("profile/private_config"), params(USER_ID, user_id, COMMENT_CONFIG, comment_config,
                DM_CONFIG, dm_config, SHARE_CONFIG, share_config), responseWrapper);
    }

    @Override
    public void recommendEmail(String user_id, String email, String tel, ResponseWrapper responseWrapper) {
        // email and tel go under EMAIL and TEL.
        post(getLomoV1WithPath("recommend/email"), params(USER_ID, user_id, EMAIL, email, TEL, tel), responseWrapper);
    }

    @Override
    public void recommendHotUser(String user_id, ResponseWrapper responseWrapper) {
        // Only user_id is sent.
        post(getLomoV1WithPath("recommend/hotuser"), params(USER_ID, user_id), responseWrapper);
    }

    @Override
    public void searchUserThroughName(String user_id, String user_name, String search_type,
                                      ResponseWrapper responseWrapper) {
        // The name goes under VellefenPlusApi's ParamsKey.USERNAME, not under a CommonReqParams
        // key.
        post(getLomoV3WithPath("profile/user/name"), params(USER_ID, user_id, ParamsKey.USERNAME, user_name,
                SEARCH_TYPE, search_type), responseWrapper);
    }

    @Override
    public void searchFriend(String user_id, String keyword, int count, ResponseWrapper responseWrapper) {
        // The page size goes under COUNTPERPAGE.
        post(getLomoV1WithPath("search/friend"), params(USER_ID, user_id, KEYWORD, keyword, COUNTPERPAGE, count),
                responseWrapper);
    }

    @Override
    public void searchUser(String user_id, String search_type, String keyword, int count,
                           ResponseWrapper responseWrapper) {
        // Uses the profile V1 path, not the lomo one, with the page size under COUNT.
        post(getProfileV1WithPath("search/user"), params(USER_ID, user_id, SEARCH_TYPE, search_type,
                KEYWORD, keyword, COUNT, count), responseWrapper);
    }

    @Override
    public void searchUserTagHead(String user_id, String q, ResponseWrapper responseWrapper) {
        // q goes under KEYWORD.
        post(getLomoV1WithPath("search/user_tag_head"), params(USER_ID, user_id, KEYWORD, q), responseWrapper);
    }

    // ---------------- favours ----------------

    @Override
    public void favourCreate(String user_id, String note_id, String cat_id, String name, String belong_id, String pos,
                             ResponseWrapper responseWrapper) {
        // Sends six values; pos is a string sent as given.
        post(getLomoV1WithPath("favour/create"), params(USER_ID, user_id, NOTE_ID, note_id, CAT_ID, cat_id,
                NAME, name, BELONGID, belong_id, POS, pos), responseWrapper);
    }

    @Override
    public void favourGet(String user_id, String from_id, String type, String cat_id, int count, String since_id,
                          String max_id, ResponseWrapper responseWrapper) {
        // type is a string here, sent under TYPE beside cat_id, with COUNT paging.
        post(getLomoV1WithPath("favour/get"), params(USER_ID, user_id, FROM_ID, from_id, TYPE, type, CAT_ID, cat_id,
                COUNT, count, SINCE_ID, since_id, MAX_ID, max_id), responseWrapper);
    }

    @Override
    public void favourDelete(String user_id, String note_id, String cat_id, ResponseWrapper responseWrapper) {
        // Removes one note from one category.
        post(getLomoV1WithPath("favour/delete"), params(USER_ID, user_id, NOTE_ID, note_id, CAT_ID, cat_id),
                responseWrapper);
    }

    @Override
    public void favourGetNotes(String user_id, String from_id, int count, String since_id, String max_id,
                               ResponseWrapper responseWrapper) {
        // Pages with COUNT, SINCE_ID and MAX_ID.
        post(getLomoV1WithPath("favour/getnotes"), params(USER_ID, user_id, FROM_ID, from_id, COUNT, count,
                SINCE_ID, since_id, MAX_ID, max_id), responseWrapper);
    }

    @Override
    public void favourDeleteCat(String user_id, String cat_id, ResponseWrapper responseWrapper) {
        // Deletes by category id.
        post(getLomoV1WithPath("favour/delete_cat"), params(USER_ID, user_id, CAT_ID, cat_id), responseWrapper);
    }

    @Override
    public void favourCatGet(String user_id, String note_id, int count, ResponseWrapper responseWrapper) {
        // Sends note_id beside the count.
        post(getLomoV1WithPath("favour/cat_get"), params(USER_ID, user_id, NOTE_ID, note_id, COUNT, count),
                responseWrapper);
    }

    @Override
    public void favourOrder(String user_id, String cats, ResponseWrapper responseWrapper) {
        // cats is one string sent as given.
        post(getLomoV1WithPath("favour/order"), params(USER_ID, user_id, CATS, cats), responseWrapper);
    }

    // ---------------- push ----------------

    @Override
    public void pushRegister(String user_id, String client_id, String device_id, ResponseWrapper responseWrapper) {
        // client_id goes under a literal key, device_id under DEVICE_ID.
        post(getLomoV3WithPath("push/register"), params(USER_ID, user_id, "client_id", client_id,
                DEVICE_ID, device_id), responseWrapper);
    }

    @Override
    public void pushConfigUpdate(String user_id, int p_like, int p_comment, int p_follow,
                                 ResponseWrapper responseWrapper) {
        // The three settings are ints under literal keys.
        post(getLomoV1WithPath("push/config_update"), params(USER_ID, user_id, "p_like", p_like,
                "p_comment", p_comment, "p_follow", p_follow), responseWrapper);
    }

    @Override
    public void pushConfigGet(String user_id, ResponseWrapper responseWrapper) {
        // Only user_id is sent.
        post(getLomoV1WithPath("push/config_get"), params(USER_ID, user_id), responseWrapper);
    }

    // ---------------- topics ----------------

    @Override
    public void getRecommendTopicList(String user_id, int count, String since_id, String max_id,
                                      ResponseWrapper responseWrapper) {
        // Pages with COUNT, SINCE_ID and MAX_ID.
        post(getLomoV1WithPath("topic/recommend_list"), params(USER_ID, user_id, COUNT, count, SINCE_ID, since_id,
                MAX_ID, max_id), responseWrapper);
    }

    @Override
    public void topicList(int count, String since_id, String max_id, ResponseWrapper response) {
        // The only topic call with no user id. The page size goes under COUNTPERPAGE.
        post(getLomoV1WithPath("topic/list"), params(COUNTPERPAGE, count, SINCE_ID, since_id, MAX_ID, max_id),
                response);
    }

    @Override
    public void topicPeople(String user_id, String topic_id, String since_id, String max_id, int count,
                            ResponseWrapper response) {
        // The signature takes since_id and max_id before count.
        post(getLomoV1WithPath("topic/people"), params(USER_ID, user_id, TOPIC_ID, topic_id, SINCE_ID, since_id,
                MAX_ID, max_id, COUNT, count), response);
    }

    @Override
    public void topicHotPeople(String user_id, String topic_id, int count, int horizontal_count,
                               ResponseWrapper responseWrapper) {
        // horizontal_count goes under HORIZONTALCOUNT.
        post(getLomoV1WithPath("topic/hot_people"), params(USER_ID, user_id, TOPIC_ID, topic_id, COUNT, count,
                HORIZONTALCOUNT, horizontal_count), responseWrapper);
    }

    // ---------------- direct messages ----------------

    @Override
    public void directMessageWith(String from_id, int count, String since_id, String max_id,
                                  ResponseWrapper responseWrapper) {
        // All five direct message calls use the V3 path. The conversation list is paged with
        // COUNTPERPAGE.
        post(getLomoV3WithPath("directmessage/with"), params(FROM_ID, from_id, COUNTPERPAGE, count,
                SINCE_ID, since_id, MAX_ID, max_id), responseWrapper);
    }

    @Override
    public void directMessageTimeline(String from_id, String to_id, int count, String since_id, String max_id,
                                      ResponseWrapper responseWrapper) {
        // Pages one conversation between from_id and to_id with COUNT.
        post(getLomoV3WithPath("directmessage/timeline"), params(FROM_ID, from_id, TO_ID, to_id, COUNT, count,
                SINCE_ID, since_id, MAX_ID, max_id), responseWrapper);
    }

    @Override
    public void directMessageCreate(String from_id, String to_id, String content, ResponseWrapper responseWrapper) {
        // The text goes under CONTENT.
        post(getLomoV3WithPath("directmessage/create"), params(FROM_ID, from_id, TO_ID, to_id, CONTENT, content),
                responseWrapper);
    }

    @Override
    public void directMessageDelete(String from_id, String to_id, String dm_id, ResponseWrapper responseWrapper) {
        // Deletes one message by dm_id within the pair.
        post(getLomoV3WithPath("directmessage/delete"), params(FROM_ID, from_id, TO_ID, to_id, DM_ID, dm_id),
                responseWrapper);
    }

    @Override
    public void directMessageDeleteAll(String from_id, String to_id, ResponseWrapper responseWrapper) {
        // Sends only the pair of ids.
        post(getLomoV3WithPath("directmessage/deleteall"), params(FROM_ID, from_id, TO_ID, to_id), responseWrapper);
    }

    // ---------------- Tencent Weibo ----------------

    @Override
    public String tencentWeiBoAuth(String response_type, String client_id, String redirect_uri, String scope,
                                   String state, String wap) {
        // Built like qzoneAuthorize, except the last key is "wap". It returns an address and sends
        // nothing.
        return authorizeUrl("https://open.t.qq.com/cgi-bin/oauth2/authorize", "response_type", response_type,
                "client_id", client_id, "redirect_uri", redirect_uri, "scope", scope, STATE, state, "wap", wap);
    }

    /**
     * GET with the login flag off. format "json", oauth_version "2.a" and scope "all" are fixed;
     * the token and open id come from bindInfo.
     */
    @Override
    public void getTencentWeiBoUserInfo(BindInfo bindInfo, ResponseWrapper responseWrapper) {
        get("https://open.t.qq.com/api/user/info", params("format", "json",
                "oauth_consumer_key", TENCENT_WEIBO_APP_KEY, AccountRegistReqParams.ACCESS_TOKEN, bindInfo.getAccessToken(),
                "openid", bindInfo.getOpenId(), "oauth_version", "2.a", "scope", "all"), responseWrapper);
    }

    /**
     * POST through execute to the outside address with the login flag off. Here the caller chooses
     * format, while getTencentWeiBoUserInfo fixes it to "json".
     */
    @Override
    public void sendTencentWeibo(BindInfo bindInfo, String format, String content, String clientip, String pic_url,
                                 ResponseWrapper responseWrapper) {
        execute("POST", serverUrl("https://open.t.qq.com/api/t/add_pic_url"), params("format", format,
                CONTENT, content, "clientip", clientip, "pic_url", pic_url,
                "oauth_consumer_key", TENCENT_WEIBO_APP_KEY, AccountRegistReqParams.ACCESS_TOKEN, bindInfo.getAccessToken(),
                "openid", bindInfo.getOpenId(), "oauth_version", "2.a", "scope", "all"), 1, false, responseWrapper);
    }

    // ---------------- Douban ----------------

    @Override
    public String doubanAuth() {
        // Takes no arguments: the client id, the redirect address and the comma-separated scope
        // are all constants.
        return authorizeUrl("https://www.douban.com/service/auth2/auth", "client_id", DOUBAN_API_KEY,
                "redirect_uri", DOUBAN_REDIRECT_URI, "response_type", "code",
                "scope", "shuo_basic_r,shuo_basic_w,douban_basic_common");
    }

    @Override
    public void getDoubanAccessToken(String apikey, String secret, String code, ResponseWrapper responseWrapper) {
        // The client id comes from apikey rather than DOUBAN_API_KEY. grant_type is fixed to
        // authorization_code.
        execute("POST", serverUrl("https://www.douban.com/service/auth2/token"), params("client_id", apikey,
                "client_secret", secret, "redirect_uri", DOUBAN_REDIRECT_URI, "grant_type", "authorization_code",
                "code", code), 1, false, responseWrapper);
    }

    /**
     * GET with the login flag off and the token in params.
     */
    @Override
    public void getDoubanUserInfo(String token, ResponseWrapper responseWrapper) {
        get("https://api.douban.com/v2/user/~me", params(AccountRegistReqParams.ACCESS_TOKEN, token), responseWrapper);
    }

    /**
     * Uploads the picture at image as the broadcast's "image", the token going as its Bearer header.
     */
    @Override
    public void sendDoubanBroadCast(String token, String text, String image, String image_url,
                                    ResponseWrapper responseWrapper) {
        // Type 3 upload with the login flag on, although the address is outside. DOUBAN_API_KEY
        // goes under SOURCE.
        execute("POST", serverUrl("https://api.douban.com/shuo/v2/statuses/"), params(SOURCE, DOUBAN_API_KEY,
                "text", text, AccountRegistReqParams.ACCESS_TOKEN, token, FILEUPLOAD, image), 3, true, responseWrapper);
    }

    // ---------------- Sina Weibo ----------------

    @Override
    public void sinaUserTimeline(String uid, String access_token, String max_id, int count,
                                 ResponseWrapper responseWrapper) {
        get("https://api.weibo.com/2/statuses/user_timeline.json", params(AccountRegistReqParams.ACCESS_TOKEN,
                access_token, UID, uid, MAX_ID, max_id, COUNT, count), responseWrapper);
    }

    /**
     * GET carrying the token and uid.
     */
    @Override
    public void sinaUserShow(String access_token, String uid, ResponseWrapper responseWrapper) {
        get("https://api.weibo.com/2/users/show.json", params(AccountRegistReqParams.ACCESS_TOKEN, access_token,
                UID, uid), responseWrapper);
    }

    /**
     * TYPE is fixed to 0, and q is the search text.
     */
    @Override
    public void searchSinaFriends(String access_token, String q, int count, ResponseWrapper responseWrapper) {
        get("https://api.weibo.com/2/search/suggestions/at_users.json", params(AccountRegistReqParams.ACCESS_TOKEN,
                access_token, "q", q, TYPE, 0, COUNT, count), responseWrapper);
    }

    /**
     * uid is a long. Pages by cursor, and trimStatus true goes as 1, false as 0.
     */
    @Override
    public void getSinaFriends(long uid, String token, int count, int cursor, boolean trimStatus,
                               ResponseWrapper responseWrapper) {
        get("https://api.weibo.com/2/friendships/friends.json", params(SOURCE, WEIBO_APP_KEY,
                AccountRegistReqParams.ACCESS_TOKEN, token, UID, uid, COUNT, count, "cursor", cursor,
                "trim_status", trimStatus ? 1 : 0), responseWrapper);
    }

    /**
     * Same paging as getSinaFriends, without trim_status.
     */
    @Override
    public void getSinaFriendsIds(long uid, String token, int count, int cursor, ResponseWrapper responseWrapper) {
        get("https://api.weibo.com/2/friendships/friends/ids.json", params(SOURCE, WEIBO_APP_KEY,
                AccountRegistReqParams.ACCESS_TOKEN, token, UID, uid, COUNT, count, "cursor", cursor), responseWrapper);
    }

    // ---------------- other services ----------------

    /**
     * The app's server shortens the link; the short one comes back as "response".
     */
    @Override
    public void shotUrl(String url, ResponseWrapper responseWrapper) {
        // The long address goes under URL on the V1 path.
        post(getLomoV1WithPath("url/short"), params(URL, url), responseWrapper);
    }

    /**
     * latlng is built by string concatenation, so lat 31.2 and lng 121.5 give "31.2,121.5". sensor
     * is fixed to "true".
     */
    @Override
    public void getGoogleAddress(double lat, double lng, ResponseWrapper responseWrapper) {
        get("http://maps.googleapis.com/maps/api/geocode/json", params("latlng", lat + "," + lng,
                "sensor", "true"), responseWrapper);
    }

    /**
     * lat and lon arrive as strings and are sent unchanged, unlike the double coordinates of the
     * note calls. Paging is by page number.
     */
    @Override
    public void getJiepangLocation(String lat, String lon, String q, int count, int page,
                                   ResponseWrapper responseWrapper) {
        get("http://api.jiepang.com/v1/locations/search", params(LAT, lat, LON, lon, "q", q, COUNT, count,
                PAGE, page), responseWrapper);
    }
}
