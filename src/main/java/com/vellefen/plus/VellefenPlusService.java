/*
 * Declares the calls a client can make against the backend and the linked social platforms, as
 * method signatures with no logic. Every void method takes a ResponseWrapper as its last parameter
 * and returns nothing, so its outcome reaches the caller only through that wrapper.
 * CommentAdapter, for example, passes an HttpResponseWrapper whose onSuccess and onError each
 * receive a String. Exactly three methods, qzoneAuthorize, tencentWeiBoAuth and doubanAuth, return
 * a String instead and take no wrapper. Most calls start with a URL or token string, and state
 * such as a BindInfo or token is passed in on each call rather than held by the interface.
 */
package com.vellefen.plus;

import com.vellefen.plus.model.Accounts;
import com.vellefen.plus.model.BindInfo;
import com.vellefen.plus.model.User;
import com.vellefen.plus.net.ResponseWrapper;

import org.json.JSONArray;

/**
 * The void methods return nothing a caller could wait on. A caller that needs one call's result
 * before making the next, as with the numbered qzone steps, has to start the next call from inside
 * the previous wrapper's callback.
 */
public interface VellefenPlusService {

    /**
     * 获取 oauth_token 和 oauth_token_secret, 以及auth url
     *
     * @param token_url
     * @param callback_url
     * @param responseWrapper
     */
    public void getRequestToken(String token_url, String callback_url,
                                ResponseWrapper responseWrapper);

    /**
     * 步骤一
     *
     * @param permission
     * @param display
     * @param state
     * @param extra
     * @return
     */
    String qzoneAuthorize(String permission, String display,
                          String state, String extra, String next, String scope);

    /**
     * 步骤二
     *
     * @param access_token_url
     * @param responseWrapper
     */
    void getQzoneOpenId(String access_token_url, ResponseWrapper responseWrapper);

    /**
     * 步骤三
     *
     * @param access_token_url
     * @param responseWrapper
     */
    void getQzoneUserInfo(String access_token_url, BindInfo info, ResponseWrapper responseWrapper);

    /**
     * Takes a BindInfo, as getQzoneUserInfo does. images is a single String rather than an array,
     * and type is an int that sits beside the text fields.
     */
    void qzoneAddShare(String title, String url, String comment, String summary, String images, int type,
                       String playUrl, BindInfo info, ResponseWrapper responseWrapper);

    /**
     * Tag names arrive as a String[], so several names go in one call; resetTags uses the same
     * array form.
     */
    void addTagForNote(String token_url, String note_id, String[] name,
                       ResponseWrapper responseWrapper);

    /**
     * Needs only the comment id, not the note it belongs to; CommentAdapter calls it from its
     * delete dialog with the comment's id.
     */
    void commentDelete(String token_url, String id, ResponseWrapper responseWrapper);

    /**
     * Takes the note id and a reply_id alongside the comment text.
     */
    void commentCreate(String token_url, String note_id, String content, String reply_id, ResponseWrapper responseWrapper);

    /**
     * Pages with a count plus a max_id cursor; unlike the note timelines below, there is no
     * since_id here.
     */
    void commentList(String token_url, int count, String note_id, String max_id, ResponseWrapper responseWrapper);

    /**
     * Identifies its target by a tag_id and note_id pair.
     */
    void deleteNoteFromTag(String token_url, String tag_id, String note_id, ResponseWrapper responseWrapper);

    /**
     * Has exactly the same parameter list as getUserTagTimeline, including the execlude_ids string
     * and the selection string.
     */
    void getTagTimeline(String token_url, String tag_id, String execlude_ids, int count, String max_id, String selection, ResponseWrapper responseWrapper);

    /**
     * 更新标签
     *
     * @param token_url
     * @param tag_id
     * @param tag_name
     * @param responseWrapper
     */
    void updateTagName(String token_url,
                       String tag_id, String tag_name, ResponseWrapper responseWrapper);

    /**
     * Unlike the other tag calls, it takes no name or id argument, only the URL and the wrapper.
     */
    void createTag(String token_url, ResponseWrapper responseWrapper);

    void deleteTag(String token_url, String tag_id, ResponseWrapper responseWrapper);

    /**
     * Takes the whole array of names at once, in the same form as addTagForNote.
     */
    void resetTags(String token_url, String[] name, ResponseWrapper responseWrapper);

    /**
     * 获取access token
     *
     * @param url
     * @param responseWrapper
     */
    void getAccessToken(String url, String verifier, ResponseWrapper responseWrapper);

    /**
     * Pages by a String cursor rather than max_id; with_recommand is an int, not a boolean.
     */
    void getUserTagList(String token_url, String user_id, int count, String cursor, String scope, int with_recommand, ResponseWrapper responseWrapper);

    void getUserTagTimeline(String token_url, String tag_id, String execlude_ids, int count, String max_id, String selection, ResponseWrapper responseWrapper);

    void getTimelineBannerList(String token_url, ResponseWrapper responseWrapper);

    /**
     * Pages by an int page number with count, unlike the cursor-based timelines.
     */
    void getTagUsers(String url, String user_id, String tag_id, int count, int page, ResponseWrapper responseWrapper);

    /**
     * 发帖
     *
     * @param url
     * @param image
     * @param append_images
     * @param responseWrapper
     */
    void noteCreate(
            String url,
            String text,
            String image,
            double latitude,
            double longitude,
            String address,
            String city,
            String poiId,
            int hide,
            JSONArray tags,
            JSONArray append_images,
            ResponseWrapper responseWrapper);

    /**
     * site_id is an int, the same type as the site that accountUnbind takes.
     */
    void noteShareSns(String url, String note_id, int site_id, ResponseWrapper responseWrapper);

    /**
     * center is passed as one String, not as the separate doubles that noteCreate uses.
     */
    void geolocationPositionFix(String url, String center,
                                ResponseWrapper responseWrapper);

    void notifyCounter(String url, ResponseWrapper responseWrapper);

    /**
     * 获取系统push通知
     *
     * @param url
     * @param count
     * @param since_id
     * @param max_id
     * @param responseWrapper
     */
    void notifyFriendTimeline(String url, int count, String since_id, String max_id, ResponseWrapper responseWrapper);

    /**
     * Takes a boolean and has the same three-argument shape as notifySuperFriendNotifyCount.
     */
    void notifyFriendNotifyCount(String url, boolean isEnabled, ResponseWrapper responseWrapper);

    void notifySuperFriendNotifyCount(String url, boolean isEnabled, ResponseWrapper responseWrapper);

    /**
     * accept is a boolean, so both outcomes of a follow request go through this one call.
     */
    void notifyConfirmFollow(String url, String user_id, boolean accept, ResponseWrapper responseWrapper);

    /**
     * Has the same parameters as profileFollowing: a count plus maxId and sinceId cursors.
     */
    void profileFollowers(String token_url, String user_id, int count, String maxId, String sinceId, ResponseWrapper responseWrapper);

    void profileFollowing(String token_url, String user_id, int count, String maxId, String sinceId, ResponseWrapper responseWrapper);

    /**
     * extra comes before the max_id cursor and count, and max_id comes before count, which is the
     * reverse of most list calls here.
     */
    void getPopulars(String token_url, String extra, String max_id, int count, ResponseWrapper responseWrapper);

    /**
     * Takes the Sina uid as a String, while getSinaFriends takes it as a long.
     */
    void sinaUserTimeline(String url, String uid, String max_id,
                          int count, ResponseWrapper responseWrapper);

    /**
     * 获取标签
     *
     * @param url
     * @param responseWrapper
     */
    void searchUserRecentTag(String url, ResponseWrapper responseWrapper);

    /**
     * include_topic is an int, not a boolean.
     */
    void exploreTags(String url, int count, int include_topic, ResponseWrapper responseWrapper);

    void searchTag(String url, String keyword, ResponseWrapper responseWrapper);

    void searchNote(String url, String tag_id, ResponseWrapper responseWrapper);

    void profileBan(String url, String user_id, ResponseWrapper responseWrapper);

    void profileUnban(String url, String user_id, ResponseWrapper responseWrapper);


    /**
     * reason is an int code; this interface does not fix which values are accepted.
     */
    void noteSpam(String url, String note_id, int reason, ResponseWrapper responseWrapper);

    void noteNearby(String url, ResponseWrapper responseWrapper);

    //注册帐号
    void registAccount(Accounts accounts, ResponseWrapper responseWrapper);

    //获取我的个人信息
    void profileMe(String url, ResponseWrapper responseWrapper);

    //获取个人信息
    void profileUser(String url, String user_id, int scope, ResponseWrapper responseWrapper);

    void checkVersionUpdate(String url, ResponseWrapper responseWrapper);

    //获取最新files信息
    void noteUserTimeLine(String url, String user_id, int count, String max_id,
                          String since_id, ResponseWrapper responseWrapper);

    //获取Hot的files信息
    void noteHotTimeLine(String url, int count, String max_id,
                         String since_id, ResponseWrapper responseWrapper);

    //获哟friend Timeline
    void noteFriendTimeLine(String url, int count, int hide_list, String max_id,
                            String since_id, ResponseWrapper responseWrapper);

    //获取推荐的
    void noteLikeTimeLine(String url, int count, String max_id,
                          String since_id, ResponseWrapper responseWrapper);

    /**
     * Shares the count, max_id and since_id trio used by the other note timelines.
     */
    void noteMentionTimeLine(String url, int count,
                             String max_id, String since_id, ResponseWrapper responseWrapper);

    /**
     * Receives the file as a path string, not as bytes or a stream.
     */
    void noteUpload(String url, String filePath, String extra, ResponseWrapper responseWrapper);

    void noteDelete(String url, String note_id, ResponseWrapper responseWrapper);

    /**
     * note_ids is a single String, not an array.
     */
    void noteGet(String url, String note_ids, ResponseWrapper responseWrapper);

    /**
     * type is a String here, unlike the int type taken by qzoneAddShare.
     */
    void noteLike(String url, String note_id, String type, ResponseWrapper responseWrapper);

    /**
     * Takes both excludes and exclude as two separate String arguments, plus a count and a max_id
     * cursor.
     */
    void noteLikeList(String url, String note_id, String excludes, int count, String exclude, String max_id, ResponseWrapper responseWrapper);

    void noteWithList(String url, String user_id, String excludes, int count, String max_id, String type, ResponseWrapper responseWrapper);

    /**
     * Position is given as two doubles, the same as noteCreate and getGoogleAddress.
     */
    void noteLocationTimeLine(String url, double latitude, double longitude, int count, String max_id, String since_id, ResponseWrapper responseWrapper);

    /**
     * precise is an int, while the poi and city fields are Strings; extra comes after all the
     * location data.
     */
    void uploadLocation(String url, double latitude, double longitude, String address, int precise, String poi_id, String city_name, String poi_address, String extra, ResponseWrapper responseWrapper);

    /**
     * Combines a page number and a category with max_id and since_id cursors.
     */
    void noteTopicTimeLine(String url, String topic_id, int page, int category, String max_id, String since_id, ResponseWrapper responseWrapper);

    void noteTagTimeline(String url, String title_id, String max_id, int count, String extra, ResponseWrapper responseWrapper);

    /**
     * In the favour calls, the first parameter is named token rather than url.
     */
    void favourCreate(String token, String note_id, String category_id, String name, String accessory, String description, ResponseWrapper responseWrapper);

    /**
     * Carries two cursors, max_id and max_at, alongside count, type, selection and category_id.
     */
    void favourGet(String token, String max_id, String max_at, String type, int count, String selection, String category_id, ResponseWrapper responseWrapper);

    void favourDelete(String token, String note_id, String category_id, ResponseWrapper responseWrapper);

    void favourGetNotes(String token, String category_id, int count, String max_id, String max_at, ResponseWrapper responseWrapper);

    void favourDeleteCat(String token, String category_id, ResponseWrapper responseWrapper);

    /**
     * include_system is a String, not a boolean.
     */
    void favourCatGet(String token, String include_system, int count, ResponseWrapper responseWrapper);

    /**
     * All the orders travel together in one category_orders string.
     */
    void favourOrder(String token, String category_orders, ResponseWrapper responseWrapper);

    void recommendEmail(String token, String catalog, String appname, ResponseWrapper responseWrapper);

    void recommendHotUser(String token, ResponseWrapper responseWrapper);

    void pushRegister(String token, String extra, String udid, ResponseWrapper responseWrapper);

    /**
     * Sends three int settings together, so every update names all three values.
     */
    void pushConfigUpdate(String token, int p_follow, int p_like, int p_comment, ResponseWrapper responseWrapper);

    void pushConfigGet(String token, ResponseWrapper responseWrapper);

    void profileRecommend(String token, ResponseWrapper responseWrapper);

    void getProfilePrivateConfig(String token, ResponseWrapper responseWrapper);

    /**
     * Sets one key and value pair per call.
     */
    void profilePrivateConfig(String token, String key, String value, String extra,
                              ResponseWrapper responseWrapper);

    /**
     * user_ids is a single String that covers several users.
     */
    void followBatch(String token, String user_ids, ResponseWrapper responseWrapper);

    void getRecommendTopicList(String token, int page, String extra, String minId, ResponseWrapper responseWrapper);

    /**
     * The only topic call with no token argument; its wrapper parameter is named response.
     */
    void topicList(int page, String extra, String minId, ResponseWrapper response);

    void topicPeople(String token, String topic_id, String minId, String maxId, int count, ResponseWrapper response);

    void profileFollow(String token, String user_id, String remark, int status, ResponseWrapper response);

    void notifyNewFriendCounter(String token, ResponseWrapper response);

    void notifySelfTimeline(String token, int page, int limit, String maxId, String minId, ResponseWrapper response);

    /**
     * keys is a single String that travels with an int type.
     */
    void notifyResetCounter(String token, int type, String keys, ResponseWrapper response);

    void profileRemoveFollower(String token, String user_id, ResponseWrapper response);

    void profileSpam(String token, String user_id, ResponseWrapper response);

    /**
     * Returns its result directly and takes no wrapper, like qzoneAuthorize and doubanAuth.
     */
    String tencentWeiBoAuth(String app_key, String app_secret, String response_type, String redirect_uri, String state, String next);

    void getTencentWeiBoUserInfo(BindInfo bindInfo, ResponseWrapper responseWrapper);

    /**
     * Coordinates are Strings here, not doubles.
     */
    void sendTencentWeibo(BindInfo bindInfo, String content, String image, String latitude, String longtitude, ResponseWrapper responseWrapper);

    /**
     * Takes no arguments and returns a String.
     */
    String doubanAuth();

    /**
     * The code travels with the apikey and secret in a single call.
     */
    void getDoubanAccessToken(String apikey, String secret, String code, ResponseWrapper responseWrapper);

    void getDoubanUserInfo(String token, ResponseWrapper responseWrapper);

    void sendDoubanBroadCast(String token, String text, String image, String datetime, ResponseWrapper responseWrapper);

    void feedback(String token, String feedback, ResponseWrapper responseWrapper);

    void accountExist(String phoneNum, ResponseWrapper responseWrapper);

    void accountInfo(String token, String user_id, ResponseWrapper responseWrapper);

    void accountUpdateInfo(String token, User user, ResponseWrapper responseWrapper);

    void accountUpdataAvatar(String url, String avatar_path, ResponseWrapper responseWrapper);

    /**
     * Takes the token to destroy separately from the request URL.
     */
    void tokenDestory(String url, String token, ResponseWrapper responseWrapper);

    /**
     * Identifies the site by an int, while accountBind takes a whole BindInfo.
     */
    void accountUnbind(String url, int site, ResponseWrapper responseWrapper);

    void accountBind(String url, BindInfo bindInfo, ResponseWrapper responseWrapper);

    void sinaUserShow(String url, String user_id, ResponseWrapper responseWrapper);

    void accountBindInfo(String url, ResponseWrapper responseWrapper);

    void searchUserThroughName(String url, String name, String extra, ResponseWrapper responseWrapper);

    void searchSinaFriends(String url, String uid, int limit, ResponseWrapper responseWrapper);

    /**
     * Uses a long uid, an int cursor and a boolean trimStatus; the token comes second, after the
     * uid.
     */
    void getSinaFriends(long uid, String token, int count, int cursor, boolean trimStatus, ResponseWrapper responseWrapper);

    /**
     * Has the same shape as getSinaFriends, minus trimStatus.
     */
    void getSinaFriendsIds(long uid, String token, int count, int cursor, ResponseWrapper responseWrapper);

    /**
     * uids is one String here, while accountSinaFriends and accountRenrenFriends take a String[].
     */
    void searchFriend(String url, String uids, int limit, ResponseWrapper responseWrapper);

    void uploadSinaFriends(String url, String sina_ids, ResponseWrapper responseWrapper);

    /**
     * Takes both an email and a user_name, plus an int limit.
     */
    void searchUser(String url, String email, String user_name, int limit, ResponseWrapper responseWrapper);

    void searchUserTagHead(String url, String q, ResponseWrapper responseWrapper);

    void directMessageWith(String url, int limit, String uid, String excludes, ResponseWrapper responseWrapper);

    /**
     * Pages with since_id and max_id under a limit rather than a count.
     */
    void directMessageTimeline(String url, String uid, int limit, String since_id, String max_id, ResponseWrapper responseWrapper);

    void directMessageCreate(String url, String uid, String text, ResponseWrapper responseWrapper);

    /**
     * msg_ids is a single String, passed together with the uid.
     */
    void directMessageDelete(String url, String uid, String msg_ids, ResponseWrapper responseWrapper);

    void directMessageDeleteAll(String url, String uid, ResponseWrapper responseWrapper);

    /**
     * Takes only coordinates and the wrapper; no URL or token is passed.
     */
    void getGoogleAddress(double lat, double lng, ResponseWrapper responseWrapper);

    void accountSinaFriends(String url, String[] uids, ResponseWrapper responseWrapper);

    /**
     * Coordinates are Strings, and paging uses page plus count.
     */
    void getJiepangLocation(String url, String latitude, String longtitude, int page, int count, ResponseWrapper responseWrapper);

    void getExifInformation(String url, ResponseWrapper responseWrapper);

    void accountSinaLogin(String url, int page, ResponseWrapper responseWrapper);

    void shotUrl(String url, ResponseWrapper responseWrapper);

    /**
     * Takes uids as a String[], the same as accountSinaFriends.
     */
    void accountRenrenFriends(String url, String[] uids, ResponseWrapper responseWrapper);

    void topicHotPeople(String url, String extra, int limit, int page, ResponseWrapper responseWrapper);

    /**
     * type is an int.
     */
    void accountOpenPlatformInfo(String url, int type, ResponseWrapper responseWrapper);
}
