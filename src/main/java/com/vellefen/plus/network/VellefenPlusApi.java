/*
 * Sends the app's server calls and hands each reply to a RequestListener. Every public call method
 * fills a RequestParams with form fields and gets its URL from one of the host and version
 * builders, each of which passes through serverUrl. Most then call startPostGsonRequest, which
 * posts the form and has GsonRequest parse the reply into a model class. getSinaFriends and
 * getFourSquareLocations put their fields in the URL and use startGsonRequest, and a few calls use
 * startStringRequest, which screens the raw reply for error_code. The senders' getHeaders read the
 * current account's token pair from AccountStore, so signed calls need an account stored first;
 * loginAccount instead signs its body through xAuthParams, and uploadAvatar leaves Volley for
 * UploadClient.
 */
package com.vellefen.plus.network;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.android.wpvolley.AuthFailureError;
import com.android.wpvolley.DefaultRetryPolicy;
import com.android.wpvolley.Request;
import com.android.wpvolley.RequestQueue;
import com.android.wpvolley.Response;
import com.android.wpvolley.RetryPolicy;
import com.android.wpvolley.VolleyError;
import com.android.wpvolley.toolbox.RequestListener;
import com.android.wpvolley.toolbox.StringRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.vellefen.core.utils.DateUtil;
import com.vellefen.core.utils.LogUtil;
import com.vellefen.core.utils.NetWorkUtils;
import com.vellefen.lightroom.core.util.StringUtil;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.model.Location;
import com.vellefen.plus.model.WPBoard;
import com.vellefen.plus.model.WPLoginUser;
import com.vellefen.plus.model.WPNote;
import com.vellefen.plus.model.WPUser;
import com.vellefen.plus.model.jsonModel.AccountsResponse;
import com.vellefen.plus.model.jsonModel.AddFriendsUserResponse;
import com.vellefen.plus.model.jsonModel.BaseResponse;
import com.vellefen.plus.model.jsonModel.BoardsResponse;
import com.vellefen.plus.model.jsonModel.CategoryResponse;
import com.vellefen.plus.model.jsonModel.CommentResponse;
import com.vellefen.plus.model.jsonModel.DirectMessageResponse;
import com.vellefen.plus.model.jsonModel.FeedbackResponse;
import com.vellefen.plus.model.jsonModel.FriendFeedResponse;
import com.vellefen.plus.model.jsonModel.HotTimeLineResponse;
import com.vellefen.plus.model.jsonModel.LikeNoteResponse;
import com.vellefen.plus.model.jsonModel.MessageResponse;
import com.vellefen.plus.model.jsonModel.PartyNotesResponse;
import com.vellefen.plus.model.jsonModel.SendCommentResponse;
import com.vellefen.plus.model.jsonModel.TagResponse;
import com.vellefen.plus.model.jsonModel.TagTimeLineResponse;
import com.vellefen.plus.model.jsonModel.TimeLineResponse;
import com.vellefen.plus.model.jsonModel.TopicResponse;
import com.vellefen.plus.model.jsonModel.TopicSearchResponse;
import com.vellefen.plus.model.jsonModel.UploadImageResponse;
import com.vellefen.plus.model.jsonModel.UploadLocationResponse;
import com.vellefen.plus.model.jsonModel.UserSearchNewResponse;
import com.vellefen.plus.model.jsonModel.UserSearchResponse;
import com.vellefen.plus.model.jsonModel.UserTagTimeLineResponse;
import com.vellefen.plus.model.jsonModel.UsersResponse;
import com.vellefen.plus.model.jsonModel.WPBoardCreate;
import com.vellefen.plus.network.util.BASE64Encoder;
import com.vellefen.plus.network.util.HMACSHA1;
import com.vellefen.plus.network.util.RequestParams;
import com.vellefen.plus.network.util.RequestUtil;
import com.vellefen.plus.system.AccountStore;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static factory for the app's HTTP calls. Each method builds form parameters, picks a host and
 * API version, and enqueues a request that reports to the given RequestListener. Most return the
 * Request so the caller can cancel it. Listeners are passed as raw types, hence the unchecked
 * suppression.
 */
@SuppressWarnings("unchecked")
public class VellefenPlusApi {

    /**
     * The plain and SSL host constants hold the same names, and every URL builder below emits
     * https. Choosing an "SSL" builder only changes which constant is read.
     */
    public static final String SERVER_LOMO = "lomo.server.example";
    public static final String SERVER_PROFILE = "profile.server.example";

    /**
     * In milliseconds. Used as the per-attempt timeout in startStringRequest and startGsonRequest.
     */
    private static final int TIME_OUT_TIME = 50000;

    /**
     * Path fragments that the URL builders append after their version segment, so none begins with
     * a slash: getLomoV3WithPath(API_UserTags) would end in "/v3/user/tags". The version is picked
     * by each calling method, not stored with the path, so one fragment can be reached on more
     * than one host or version; API_SEARCH_USER, for one, goes to the profile host under v1 and to
     * the lomo host under v3.
     */
    private static final String API_WeiboRecommendedUsers = "profile/recommend";
    /**
     * getRecommendHotUsers posts here under v1, and getRecommendSinaUsers posts the same single
     * user_id field to API_WeiboRecommendedUsers on the same host and version, so only the path
     * separates the two lists.
     */
    private static final String API_RecommendedUsers = "recommend/hotuser";
    /**
     * getUserProfileDetail reads this v1 path, while getUserProfile reads API_UserProfileBrief
     * under v3; both parse the reply into WPUser.
     */
    private static final String API_UserProfile = "account/info";
    private static final String API_UserProfileBrief = "profile/user";
    /**
     * searchUserByName looks a user up here by the user_name field and expects a single WPUser
     * back, not a list model.
     */
    private static final String API_UserProfileByName = "profile/user/name";
    private static final String API_UserTags = "user/tags";
    /**
     * searchUserFollowing sends keyword and countperpage here under v1, with the signed-in uid as
     * user_id.
     */
    private static final String API_SearchFriends = "search/friend";
    /**
     * sendFeedBack posts the message text under the desc field, not under content.
     */
    private static final String API_FeedBack = "feedback";

    /**
     * followUser posts from_id, to_id, action and super here under v3; the action string is passed
     * through from the caller unchanged, so this class attaches no meaning of its own to it.
     */
    private static final String API_Follow = "profile/follow";
    /**
     * Both followBatch overloads post here under v2. The three-argument one goes through
     * startPostGsonRequest and the two-argument one through startStringRequest, so only the latter
     * turns an error_code reply into a PlusVolleyError and carries an Authorization header
     * whatever the current uid is.
     */
    private static final String API_FollowBatch = "profile/follow_batch";
    /**
     * spamUser posts from_id and to_id here under v1, with no report kind.
     */
    private static final String API_MarkUserAsSpam = "profile/spam";
    /**
     * getFriendFeedTimeLine reads this path under v3 and parses the reply as a FriendFeedResponse.
     */
    private static final String API_Friends_MSG = "friend/actionnotifies";
    //所有的消息
    private static final String API_USER_ALL_MSG = "user/all_actionnotifies";
    //@我的
    private static final String API_USER_ATME_MSG = "user/atme_actionnotifies";
    //Note
    private static final String API_UserNoteTimeline = "note/user_timeline";
    /**
     * deleteNote posts here under v1 with the note id and the signed-in uid.
     */
    private static final String API_DeleteNote = "note/delete";
    /**
     * getMentionedNotes posts here under v1 and parses the reply only as far as BaseResponse.
     */
    private static final String API_MetionedNoteTimeline = "note/mention_timeline";
    private static final String API_NearbyNoteTimeline = "note/location_timeline";
    /**
     * getLikeNotes reads this v1 path and parses into HotTimeLineResponse, the same model
     * getHotNotes uses.
     */
    private static final String API_LikeNoteTimeline = "note/like_timeline";
    /**
     * getFriendsNoteTimeLine posts here under v3 with since_id and max_id paging.
     */
    private static final String API_FriendsNoteTimeline = "note/friend_timeline";

    //Topic
    private static final String API_TopicTimeline = "note/topic_timeline";

    //Note Comment
    private static final String API_UserCommentsEnabledStatus = "user/could_comment";

    //Note Actions
    private static final String API_CreateNote = "note/create";
    /**
     * doLikeNote posts here under v3; what the action field asks for comes unchanged from the
     * caller.
     */
    private static final String API_LikeNote = "note/like";
    /**
     * getHotNotes posts user_id and countperpage here under v1. With no since_id or max_id in the
     * form, that method has no way to ask for a later page.
     */
    private static final String API_HotNotes = "note/hot_timeline";
    /**
     * getUserLikers and type 3 of getUserWithType both reach this path under v1, with slightly
     * different field sets.
     */
    private static final String API_NoteLikeUserList = "note/like_list";
    /**
     * doReportNote posts here under v1, carrying the report kind under type_id.
     */
    private static final String API_MarkNoteAsSpam = "note/spam";


    //Account
    private static final String API_AccountExists = "account/exist";
    /**
     * uploadProfileInformation posts all the user's listed fields here on the profile host under
     * v1.
     */
    private static final String API_UpdateUserInfo = "account/updateinfo";
    /**
     * checkName posts user_id and name here on the profile host under v1, signed like the other
     * account calls.
     */
    private static final String API_UserNameExists = "account/nameexist";
    /**
     * uploadAvatar builds its URL from this path on the profile host under v1 and sends the file
     * through UploadClient rather than Volley.
     */
    private static final String API_UpdateAvatarImage = "account/updateavatar";
    /**
     * registerWPAccount posts here on the profile host under v1, without an Authorization header.
     */
    private static final String API_Register = "account/register";
    /**
     * loginAccount posts here on the profile host under v3, and the xAuth signature in its body is
     * computed over this full URL.
     */
    private static final String API_OAuthToken = "oauth/access_token";

    /**
     * API_SearchUsers holds the same path. searchUser and searchUserNew send it to different hosts
     * and versions.
     */
    private static final String API_SEARCH_USER = "search/user";

    private static final String API_Home_time_line = "home/timeline";
    private static final String API_Board_user = "user/boards";

    private static final String API_CatGetNoteCollections = "favour/cat_get";

    //Notification
    private static final String API_ClearUnreadItemCounts = "notify/reset_counter";
    private static final String API_UnreadItemCounts = "notify/counter";
    private static final String API_CurrentUserNewsFeed = "notify/self_timeline";
    private static final String API_SearchNotes = "search/note";
    private static final String API_RemoveFollower = "profile/remove_follower";
    private static final String API_Followers = "profile/followers";
    private static final String API_FollowingUsers = "profile/followings";
    private static final String API_ReorderNoteCollections = "favour/order";
    private static final String API_RemoveNoteFromCollection = "favour/delete";
    private static final String API_DeleteNoteCollection = "favour/delete_cat";
    private static final String API_GetAllNotesInCollection = "favour/getnotes";
    /**
     * getNoteDetail posts here under v3 and parses the reply directly into WPNote.
     */
    private static final String API_GetNote = "note/get";
    /**
     * doCollectionNote posts here under v1 with a mostly fixed set of fields.
     */
    private static final String API_CreateNoteCollection = "favour/create";
    private static final String API_SearchUsers = "search/user";
    private static final String API_AddUserToBlacklist = "profile/ban";
    private static final String API_RemoveUserFromBlacklist = "profile/unban";
    private static final String API_ConfirmFollow = "notify/confirm_follow";
    private static final String API_UnreadRecommendedUsers = "notify/new_friends_counter";
    private static final String API_ContactRecommendedUsers = "recommend/email";
    private static final String API_UserNoteTagTimeline = "user/tag_timeline";
    private static final String API_NoteTagTimeline = "note/tag_timeline";
    /**
     * Go by the path strings: userDMConversation posts to this constant, directmessage/timeline,
     * while directMessageList posts to API_DirectMessageTimeline, directmessage/with.
     */
    private static final String API_DirectMessageConversion = "directmessage/timeline";
    private static final String API_DirectMessageTimeline = "directmessage/with";
    /**
     * createDirectmessage posts here through startStringRequest, so the reply is screened for
     * error_code.
     */
    private static final String API_CreateDirectMessage = "directmessage/create";
    /**
     * deleteMessageById and deleteAllMessageById post to this path and the next one, both through
     * startStringRequest.
     */
    private static final String API_DeleteDirectMessage = "directmessage/delete";
    private static final String API_DeleteAllDirectMessages = "directmessage/deleteall";
    private static final String API_SinaLogin = "account/sina_login";
    private static final String API_GetNoteCollections = "favour/get";
    private static final String API_FriendsNewsFeedCount = "notify/friend_notify_count";
    private static final String API_FriendsNewsFeed = "notify/friend_timeline";
    /**
     * doComment posts here under v3, and deleteComment posts to API_DeleteComment, also under v3.
     */
    private static final String API_CreateComment = "comment/create";
    private static final String API_DeleteComment = "comment/delete";
    /**
     * getNoteCommentList reads comments here under v3 with since_id and max_id paging.
     */
    private static final String API_NoteCommentList = "comment/list";
    /**
     * getImageInfoExif reads this path under v2 and delivers the reply to its listener as a
     * String.
     */
    private static final String API_EXIFInfo = "note/exif";
    private static final String API_NearbyNotesByNote = "note/nearby";
    /**
     * uploadLocation posts a place here under v2, with coordinates, names and address fields.
     */
    private static final String API_LocationUpload = "location/upload";
    /**
     * getBlackList, addBlackList and deleteBlackList use these three v3 paths, and getUserWithType
     * also reaches the list path.
     */
    private static final String API_BlackList = "user/blacklist/list";
    private static final String API_BlackListAdd = "user/blacklist/add";
    private static final String API_BlackListDelete = "user/blacklist/del";
    /**
     * getUploadPicture posts a picture key and its exif text here under v3.
     */
    private static final String API_UploadNote = "note/upload";
    /**
     * Same path as API_UploadNote. The two are separate constants, so editing one leaves the other
     * unchanged.
     */
    public static final String API_URL_UPLOAD = "note/upload";
    /**
     * searchTopic posts a keyword here under v2 and parses a TopicSearchResponse.
     */
    private static final String API_TagsSearch = "tag/search";

    private static final String API_UploadVideo = "video/upload";

    /**
     * getPictureToken posts here under v3 with is_video set to 0.
     */
    private static final String API_GET_PIC_TOKEN = "note/upload_token";
    /**
     * checkNewVersion posts here under v3 through startStringRequest.
     */
    private static final String API_GET_APP_INFO = "version/get";

    /**
     * getUnreadMessage reads this path, and resetNotifyCount and resetDMCount post to the two
     * reset paths below; all three go through startStringRequest.
     */
    private static final String API_UNREAD_NUM = "user/actionnotify/unread_num";
    private static final String API_RESET_UNREAD = "user/actionnotify/clean_unread";
    private static final String API_RESET_DM_UNREAD = "user/dm/clean_unread";

    //Umeng通知推送
    private static final String API_PUSH_REGISTER = "push/register";
    /**
     * The one-argument umengPushRegister posts device_id to this path, while the six-argument
     * overload and registerClientId post to API_PUSH_REGISTER.
     */
    private static final String API_PUSH_UNREGISTER = "push/unregister";
    //获取话题列表
    private static final String API_TOPIC_LIST = "topic/list";
    //boards
    private static final String API_Board_get = "board/get";
    /**
     * The board write paths use "boards/" while the read path above uses "board/".
     */
    private static final String API_Board_create = "boards/create";
    /**
     * updateBoard and deleteBoard post to this path and the next; neither adds user_id, while
     * createBoard does.
     */
    private static final String API_Board_update = "boards/update";
    private static final String API_Board_delete = "boards/delete";
    /**
     * bindNote2Board posts here. The path contains "note/create", which matters to the
     * Accept-Encoding rule in startPostGsonRequest.
     */
    private static final String API_Board_bind_note = "boards/note/create";
    /**
     * getBoardTimeLine and getHotBoardTimeLine send the same page, count and board_id fields. The
     * hot variant has only its one path, while the normal timeline can switch to the commons path.
     */
    private static final String API_Board_Time_Line = "boards/pagination/normal/timeline";
    private static final String API_Board_commons_Time_Line = "commons/boards/timeline";
    private static final String API_Board_Hot_Time_Line = "boards/pagination/timeline";
    /**
     * getBoardsHots chooses between this path and API_Board_commons_Hots; both are paged by
     * since_id and max_id.
     */
    private static final String API_Board_Hots = "boards/hots";
    private static final String API_Board_commons_Hots = "commons/boards/hots";

    /**
     * getRecommendBoards posts here with category_id next to the paging fields.
     */
    private static final String API_Board_recommends = "boards/recommends";
    /**
     * getCategoryBoards pages with since_id and max_id here, while getCategoryPageBoards sends a
     * page number to API_Category_page_boards.
     */
    private static final String API_Category_boards = "category/boards";
    /**
     * getUserBoards and getUserSubscribedBoard page through this path and the next one by page and
     * count.
     */
    private static final String API_BoardPageUser = "user/pagination/boards";
    private static final String API_BoardPageSubscribe = "user/subscribed/pagination/boards";
    private static final String API_USER_SUBSCRIBE_BOARD = "user/subscribed/boards";
    /**
     * doSubscribeBoard sends board_id, category_id and user_id here; unSubscribeBoard sends only
     * board_id and user_id to API_BOARD_UNSUBSCRIBE.
     */
    private static final String API_BOARD_SUBSCRIBE = "boards/subscribe";
    private static final String API_BOARD_UNSUBSCRIBE = "boards/unsubscribe";
    /**
     * getCategory posts an empty form here.
     */
    private static final String API_Categories = "category/list";
    private static final String API_Category_page_boards = "category/pagination/boards";
    /**
     * searchBoard posts query, count, skip and user_id here.
     */
    private static final String API_BOARD_SEARCH = "search/board";
    /**
     * getBoardAdTimeLine posts an empty form here and parses the reply as BoardsResponse.
     */
    private static final String API_BOARD_AD = "board/advertisements";

    /**
     * Same path as API_FriendsNoteTimeline, kept as a separate constant.
     */
    private static final String API_Friend_time_line = "note/friend_timeline";

    public static final String SSL_SERVER_LOMO = "lomo.server.example";
    public static final String SSL_SERVER_PROFILE = "profile.server.example";

    /**
     * The one server setting: when the system property vellefen.server names a base URL (such as
     * http://127.0.0.1:8089), every URL goes there instead, its host becoming the first part of
     * the path. Unset, the URL stands as it is.
     */
    public static String serverUrl(String url) {
        // The property is read on every call rather than once, so setting or clearing it changes
        // the next URL built without touching any stored state.
        String base = System.getProperty("vellefen.server");
        // An empty value counts as unset, the same as a missing property.
        if (base == null || base.length() == 0) {
            return url;
        }
        return url.replaceFirst("^https?://", base + "/");
    }

    /**
     * Used by registerWPAccount and uploadAvatar.
     */
    public static String getProfileSSLV1WithPath(final String path) {
        return serverUrl("https://" + SSL_SERVER_PROFILE + "/v1/" + path);
    }

    /**
     * Used by loginAccount, whose xAuth signature is computed over the URL returned here.
     */
    public static String getProfileSSLV3WithPath(final String path) {
        return serverUrl("https://" + SSL_SERVER_PROFILE + "/v3/" + path);
    }

    /**
     * Used by searchUser, uploadProfileInformation and checkName.
     */
    public static String getProfileV1WithPath(final String path) {
        return serverUrl("https://" + SERVER_PROFILE + "/v1/" + path);
    }

    /**
     * Used by the v1 calls, such as getTopicList, deleteNote, doReportNote and sendFeedBack.
     */
    public static String getLomoV1WithPath(final String path) {
        return serverUrl("https://" + SERVER_LOMO + "/v1/" + path);
    }

    /**
     * Most calls in this class build their URL here.
     */
    public static String getLomoV3WithPath(final String path) {
        return serverUrl("https://" + SERVER_LOMO + "/v3/" + path);
    }

    /**
     * Used by publishNote and sinaLoginAccount.
     */
    public static String getLomoSSLV1WithPath(final String path) {
        return serverUrl("https://" + SSL_SERVER_LOMO + "/v1/" + path);
    }

    /**
     * Used by the v2 calls, such as the user tag lists, both followBatch overloads, searchTopic,
     * getImageInfoExif and uploadLocation.
     */
    public static String getLomoV2WithPath(final String path) {
        return serverUrl("https://" + SERVER_LOMO + "/v2/" + path);
    }


    /**
     * Sends only countperpage, so this method cannot ask for anything beyond the first page.
     */
    public static Request getTopicList(int countPerPage, RequestListener<TopicResponse> listener) {
        RequestParams params = new RequestParams();
        params.add(ParamsKey.COUNT_PERPAGE, countPerPage);
        String url = getLomoV1WithPath(API_TOPIC_LIST);
        return startPostGsonRequest(url, true, params, TopicResponse.class, listener);
    }

    /**
     * Only the fixed is_video flag is sent, and the listener is typed to receive a String.
     */
    public static Request getPictureToken(RequestListener<String> listener) {
        RequestParams params = new RequestParams();
        params.add("is_video", 0);
        final String url = getLomoV3WithPath(API_GET_PIC_TOKEN);
        return startPostGsonRequest(url, true, params, String.class, listener);
    }

    /**
     * The picture bytes are not part of this request: only key, sent as photo_id, and the exif
     * text travel in the form.
     */
    public static Request getUploadPicture(String key, String exif, RequestListener<UploadImageResponse> listener) {
        RequestParams params = new RequestParams();
        params.add("photo_id", key);
        params.add(ParamsKey.EXIF, exif);
        final String url = getLomoV3WithPath(API_UploadNote);
        return startPostGsonRequest(url, true, params, UploadImageResponse.class, listener);
    }

    /**
     * countPerPage goes out twice, as countperpage and as count, whereas getUserFollowers sends it
     * only as count.
     */
    public static Request getUserFollowing(int countPerPage, String userId, String fromId, String maxId, RequestListener<UsersResponse> listener) {
        RequestParams params = new RequestParams();
        params.add(ParamsKey.USER_ID, userId);
        params.add(ParamsKey.COUNT_PERPAGE, countPerPage);
        params.add(ParamsKey.COUNT, countPerPage);
        params.add(ParamsKey.MAX_ID, maxId);
        params.add(ParamsKey.FROM_ID, fromId);
        // fromId goes out under both from_id and since_id.
        params.add(ParamsKey.SINCE_ID, fromId);
        String url = getLomoV3WithPath(API_FollowingUsers);
        return startPostGsonRequest(url, true, params, UsersResponse.class, listener);
    }

    /**
     * count is a String here, unlike the int taken by the other list calls, and it is forwarded
     * exactly as given.
     */
    public static Request getBlackList(String since_id, String max_id, String count, RequestListener<UsersResponse> listener) {
        RequestParams params = new RequestParams();
        params.add(ParamsKey.COUNT, count);
        params.add(ParamsKey.MAX_ID, max_id);
        params.add(ParamsKey.SINCE_ID, since_id);
        final String url = getLomoV3WithPath(API_BlackList);
        return startPostGsonRequest(url, true, params, UsersResponse.class, listener);
    }

    /**
     * The argument named from_id is sent as user_id, the same way deleteBlackList sends it.
     */
    public static Request addBlackList(String from_id, RequestListener<String> listener) {
        RequestParams params = new RequestParams();
        params.add(ParamsKey.USER_ID, from_id);
        String url = getLomoV3WithPath(API_BlackListAdd);
        return startPostGsonRequest(url, true, params, String.class, listener);
    }

    public static Request deleteBlackList(String from_id, RequestListener<String> listener) {
        RequestParams params = new RequestParams();
        params.add(ParamsKey.USER_ID, from_id);
        String url = getLomoV3WithPath(API_BlackListDelete);
        return startPostGsonRequest(url, true, params, String.class, listener);
    }

    public static Request umengPushRegister(String device_id, RequestListener<String> listener) {
        RequestParams params = new RequestParams();
        params.add(ParamsKey.DEVICE_ID, device_id);
        String url = getLomoV3WithPath(API_PUSH_UNREGISTER);
        return startPostGsonRequest(url, true, params, String.class, listener);
    }

    /**
     * Sends device_id, device_token, push_token and vellefen_version. registerClientId posts to
     * the same path, but with device_token fixed and an access_token field added.
     */
    public static Request umengPushRegister(String device_id, String device_token, String push_token, String vellefen_version, int hc, RequestListener<String> listener) {
        RequestParams params = new RequestParams();
        params.add(ParamsKey.DEVICE_ID, device_id);
        params.add(ParamsKey.DEVICE_TOKEN, device_token);
        params.add(ParamsKey.PUSH_TOKEN, push_token);
        params.add(ParamsKey.VELLEFEN_VERSION, vellefen_version);
        String url = getLomoV3WithPath(API_PUSH_REGISTER);
        return startPostGsonRequest(url, true, params, String.class, listener);
    }

    /**
     * The same id is sent as both from_id and user_id.
     */
    public static Request getUserTopicList(String currentUserId, String maxId, int count, int horizontalCount, RequestListener<TagResponse> listener) {
        RequestParams params = new RequestParams();
        params.add(ParamsKey.FROM_ID, currentUserId);
        params.add(ParamsKey.USER_ID, currentUserId);
        params.add(ParamsKey.MAX_ID, maxId);
        params.add(ParamsKey.COUNT_PERPAGE, count);
        params.add(ParamsKey.HORIZONTAL_COUNT, horizontalCount);
        // Same v2 path and fields as getUserTagList; this method only differs in using one id for
        // both id fields.
        String url = getLomoV2WithPath(API_UserTags);
        return startPostGsonRequest(url, true, params, TagResponse.class, listener);
    }

    public static Request getBoardTimeLine(int page, int count, String board_id ,boolean isCommon,RequestListener<TimeLineResponse> listener) {
        RequestParams params = new RequestParams();
        params.add(ParamsKey.PAGE, page);
        params.add(ParamsKey.BOARD_ID, board_id);
        params.add(ParamsKey.COUNT, count);
        // isCommon selects the commons timeline path. Both paths are paged by page and count, not
        // by since and max ids.
        final String url = getLomoV3WithPath(isCommon ? API_Board_commons_Time_Line : API_Board_Time_Line);
        return startPostGsonRequest(url, true, params, TimeLineResponse.class, listener);
    }

    /**
     * The form is empty, so nothing in the body varies from one call to the next.
     */
    public static Request getBoardAdTimeLine(RequestListener<BoardsResponse> listener) {
        RequestParams params = new RequestParams();
        final String url = getLomoV3WithPath(API_BOARD_AD);
        return startPostGsonRequest(url, true, params, BoardsResponse.class, listener);
    }
    /**
     * Same fields as getBoardTimeLine, but always on the hot path; there is no commons choice
     * here.
     */
    public static Request getHotBoardTimeLine(int page, int count, String board_id,RequestListener<TimeLineResponse> listener) {
        RequestParams params = new RequestParams();
        params.add(ParamsKey.PAGE, page);
        params.add(ParamsKey.BOARD_ID, board_id);
        params.add(ParamsKey.COUNT, count);
        final String url = getLomoV3WithPath(API_Board_Hot_Time_Line);
        return startPostGsonRequest(url, true, params, TimeLineResponse.class, listener);
    }

    public static Request getBoardsHots(String since_id, String max_id, boolean isCommon,int count , String user_id, RequestListener<BoardsResponse> listener) {
        RequestParams params = new RequestParams();
        params.add(ParamsKey.MAX_ID, max_id);
        params.add(ParamsKey.SINCE_ID, since_id);
        params.add(ParamsKey.USER_ID, user_id);
        params.add(ParamsKey.COUNT, count);
        // isCommon selects the commons hot list. Paging here uses since_id and max_id.
        final String url = getLomoV3WithPath(isCommon ? API_Board_commons_Hots :API_Board_Hots);
        return startPostGsonRequest(url, true, params, BoardsResponse.class, listener);
    }

    /**
     * Paging is by since_id and max_id. The debug line logs the category id before any field is
     * added.
     */
    public static Request getCategoryBoards(String since_id, String max_id, String category_id, int count , String user_id, RequestListener<BoardsResponse> listener) {
        LogUtil.d("GsonRequest" + category_id);
        RequestParams params = new RequestParams();
        params.add(ParamsKey.MAX_ID, max_id);
        params.add(ParamsKey.SINCE_ID, since_id);
        params.add(ParamsKey.CATEGORY_ID, category_id);
        params.add(ParamsKey.USER_ID, user_id);
        params.add(ParamsKey.COUNT, count);
        final String url = getLomoV3WithPath(API_Category_boards);
        return startPostGsonRequest(url, true, params, BoardsResponse.class, listener);
    }

    /**
     * page arrives as a String and is forwarded as given, while getBoardTimeLine and getUserBoards
     * take an int page.
     */
    public static Request getCategoryPageBoards(String page, String category_id, int count , String user_id, RequestListener<BoardsResponse> listener) {
        LogUtil.d("GsonRequest" + category_id);
        RequestParams params = new RequestParams();
        params.add(ParamsKey.PAGE, page);
        params.add(ParamsKey.CATEGORY_ID, category_id);
        params.add(ParamsKey.USER_ID, user_id);
        params.add(ParamsKey.COUNT, count);
        final String url = getLomoV3WithPath(API_Category_page_boards);
        return startPostGsonRequest(url, true, params, BoardsResponse.class, listener);
    }

    /**
     * category_id is sent alongside since_id, max_id and count.
     */
    public static Request getRecommendBoards(String categoryId ,String since_id, String max_id, int count, RequestListener<BoardsResponse> listener) {
        RequestParams params = new RequestParams();
        params.add(ParamsKey.MAX_ID, max_id);
        params.add(ParamsKey.SINCE_ID, since_id);
        params.add(ParamsKey.COUNT, count);
        params.add(ParamsKey.CATEGORY_ID, categoryId);
        final String url = getLomoV3WithPath(API_Board_recommends);
        return startPostGsonRequest(url, true, params, BoardsResponse.class, listener);
    }

    /**
     * No fields are sent; the category list is requested with the signed header alone.
     */
    public static Request getCategory(RequestListener<CategoryResponse> listener) {
        RequestParams params = new RequestParams();
        final String url = getLomoV3WithPath(API_Categories);
        return startPostGsonRequest(url, true, params,CategoryResponse.class, listener);
    }

    /**
     * The page size goes out only as count, and fromId fills both from_id and since_id, as in
     * getUserFollowing.
     */
    public static Request getUserFollowers(int countPerPage, String userId, String fromId, String maxId, RequestListener<UsersResponse> listener) {
        RequestParams params = new RequestParams();
        params.add(ParamsKey.USER_ID, userId);
        params.add(ParamsKey.COUNT, countPerPage);
        params.add(ParamsKey.MAX_ID, maxId);
        params.add(ParamsKey.FROM_ID, fromId);
        params.add(ParamsKey.SINCE_ID, fromId);
        String url = getLomoV3WithPath(API_Followers);
        return startPostGsonRequest(url, true, params, UsersResponse.class, listener);
    }

    /**
     * Sends the search text under query, while searchUser and searchUserFollowing use keyword.
     * sinceId is the only paging field here.
     */
    public static Request searchUserNew(final String key, String sinceId, int count, RequestListener<UserSearchNewResponse> listener) {
        RequestParams params = new RequestParams();
        params.add(ParamsKey.QUERY, key);
        params.add(ParamsKey.SINCE_ID, sinceId);
        params.add(ParamsKey.COUNT, count);
        String url = getLomoV3WithPath(API_SEARCH_USER);
        return startPostGsonRequest(url, true, params, UserSearchNewResponse.class, listener);
    }

    public static Request getSinaFriends(long uid, String accessToken, int count, int cursor, boolean trim_status, RequestListener<String> listener) {
        // This outside URL also passes through serverUrl, so with the override property set the
        // Weibo call goes to the override base, with the Weibo host as its first path segment.
        String url = serverUrl("https://api.weibo.com/2/friendships/friends.json");
        RequestParams params = new RequestParams();
        params.add("source", "YOUR_WEIBO_APP_KEY");
        params.add("access_token", accessToken);
        params.add("uid", uid);
        params.add("count", count);
        params.add("cursor", cursor);

        // trim_status is sent as the number 1 or 0.
        if (trim_status)
            params.add("trim_status", 1);
        else
            params.add("trim_status", 0);
        // The query string is built once, here. A params.add after this line would not reach the
        // URL.
        url += "?" + params.convert2url();

        // This is not signed with the app's OAuth header. The Weibo call is authorized through the
        // access_token parameter instead.
        return startGsonRequest(url, false, String.class, RequestManager.getRequestQueue(), listener);
    }

    public static Request searchUserFollowing(final String key, int count, RequestListener<UserSearchResponse> listener) {
        RequestParams params = new RequestParams();
        // Reads the current uid itself rather than taking it as an argument. It must be called
        // with a user signed in.
        params.add(ParamsKey.USER_ID, AccountStore.getCurUid(WApplication.getContext()));
        params.add(ParamsKey.KEYWORD, key);
        params.add(ParamsKey.COUNT_PERPAGE, count);
        // Uses the v1 friend search path and the same UserSearchResponse model that searchUser
        // returns.
        String url = getLomoV1WithPath(API_SearchFriends);
        return startPostGsonRequest(url, true, params, UserSearchResponse.class, listener);
    }

    /**
     * Same v1 path that getUserWithType uses for type 3, but here note_id is sent every time and
     * the page size goes only as countperpage.
     */
    public static Request getUserLikers(String fromId, String noteId, String userId, int count, String maxId, RequestListener<UsersResponse> listener) {
        RequestParams params = new RequestParams();
        params.add(ParamsKey.FROM_ID, fromId);
        params.add(ParamsKey.NOTE_ID, noteId);
        params.add(ParamsKey.USER_ID, userId);
        params.add(ParamsKey.COUNT_PERPAGE, count);
        params.add(ParamsKey.MAX_ID, maxId);
        final String url = getLomoV1WithPath(API_NoteLikeUserList);
        return startPostGsonRequest(url, true, params, UsersResponse.class, listener);
    }

    /**
     * The signed-in uid is read from AccountStore rather than taken as an argument, so the like is
     * always sent for the current account.
     */
    public static Request doLikeNote(final String noteId, final String action, RequestListener<LikeNoteResponse> listener) {
        RequestParams params = new RequestParams();
        params.add(ParamsKey.NOTE_ID, noteId);
        params.add(ParamsKey.ACTION, action);
        params.add(ParamsKey.USER_ID, AccountStore.getCurUid(WApplication.getContext()));
        String url = getLomoV3WithPath(API_LikeNote);
        return startPostGsonRequest(url, true, params, LikeNoteResponse.class, listener);
    }

    /**
     * The reply is parsed straight into WPNote, with no response wrapper model around it.
     */
    public static Request getNoteDetail(String noteId, RequestListener<WPNote> listener) {
        RequestParams params = new RequestParams();
        params.add(ParamsKey.NOTE_ID, noteId);
        String url = getLomoV3WithPath(API_GetNote);
        return startPostGsonRequest(url, true, params, WPNote.class, listener);
    }

    /**
     * type is sent as type_id, together with the signed-in uid and the note id.
     */
    public static Request doReportNote(String noteId, int type, RequestListener<String> listener) {
        RequestParams params = new RequestParams();
        params.add(ParamsKey.USER_ID, AccountStore.getCurUid(WApplication.getContext()));
        params.add(ParamsKey.NOTE_ID, noteId);
        params.add(ParamsKey.TYPE_ID, type);
        String url = getLomoV1WithPath(API_MarkNoteAsSpam);
        return startPostGsonRequest(url, true, params, String.class, listener);
    }

    /**
     * All shared fields are added before the type switch, so every type sends user_id,
     * countperpage, count, max_id and from_id. Only the URL and the optional note_id depend on
     * type.
     */
    public static Request getUserWithType(int type, String fromId, String userId, int countPerPage, String maxId, String noteId, RequestListener<UsersResponse> listener) {

        RequestParams params = new RequestParams();
        params.add(ParamsKey.USER_ID, userId);
        params.add(ParamsKey.COUNT_PERPAGE, countPerPage);
        // countperpage and count carry the same page size here. Change them together.
        params.add(ParamsKey.COUNT, countPerPage);
        params.add(ParamsKey.MAX_ID, maxId);
        params.add(ParamsKey.FROM_ID, fromId);
        // note_id is added only for type 3, and only when it is non-null and non-blank after
        // trimming. Other types never carry it.
        if (noteId != null && !noteId.trim().equals("") && type == 3)
            params.add(ParamsKey.NOTE_ID, noteId);

        String url;
        // Type 1 means followers, 2 means followings, and 3 means note likers on the v1 path. Any
        // other value, including 0 or negative, falls through to the blacklist.
        if (type == 1)
            url = getLomoV3WithPath(API_Followers);
        else if (type == 2)
            url = getLomoV3WithPath(API_FollowingUsers);
        else if (type == 3)
            url = getLomoV1WithPath(API_NoteLikeUserList);
        else
            url = getLomoV3WithPath(API_BlackList);
        return startPostGsonRequest(url, true, params, UsersResponse.class, listener);
    }

    /**
     * showDetail is sent as an int under show_detail; getUserProfileDetail reads a different path
     * and sends no such flag.
     */
    public static Request getUserProfile(String fromId, String userId, int showDetail, RequestListener<WPUser> listener) {
        RequestParams params = new RequestParams();
        params.add(ParamsKey.FROM_ID, fromId);
        params.add(ParamsKey.USER_ID, userId);
        params.add(ParamsKey.SHOW_DETAIL, showDetail);
        String url = getLomoV3WithPath(API_UserProfileBrief);
        return startPostGsonRequest(url, true, params, WPUser.class, listener);
    }


    /**
     * name goes out as user_name, and the lookup is signed like the other profile reads.
     */
    public static Request searchUserByName(String name, RequestListener<WPUser> listener) {

        RequestParams params = new RequestParams();
        params.add(ParamsKey.USERNAME, name);
        String url = getLomoV3WithPath(API_UserProfileByName);
        return startPostGsonRequest(url, true, params, WPUser.class, listener);
    }


    /**
     * Sends only user_id, to the v1 hot-user recommendation path.
     */
    public static Request getRecommendHotUsers(String currentUserId, RequestListener<AddFriendsUserResponse> listener) {
        RequestParams params = new RequestParams();
        params.add(ParamsKey.USER_ID, currentUserId);
        String url = getLomoV1WithPath(API_RecommendedUsers);
        return startPostGsonRequest(url, true, params, AddFriendsUserResponse.class, listener);
    }

    /**
     * Same one-field form as getRecommendHotUsers; only the path differs.
     */
    public static Request getRecommendSinaUsers(String currentUserId, RequestListener<AddFriendsUserResponse> listener) {
        RequestParams params = new RequestParams();
        params.add(ParamsKey.USER_ID, currentUserId);
        String url = getLomoV1WithPath(API_WeiboRecommendedUsers);
        return startPostGsonRequest(url, true, params, AddFriendsUserResponse.class, listener);
    }

    /**
     * ids travels as a single string under following_ids; this method neither splits nor joins it.
     */
    public static Request followBatch(String ids, String currentUserId,  RequestListener<String> listener) {
        RequestParams params = new RequestParams();
        params.add(ParamsKey.USER_ID, currentUserId);
        params.add(ParamsKey.FOLLOWING_IDS, ids);
        String url = getLomoV2WithPath(API_FollowBatch);
        return startPostGsonRequest(url, true, params, String.class, listener);
    }

    /**
     * userId and fromId go out as user_id and from_id, with since_id and max_id for paging and
     * count for the page size.
     */
    public static Request getUserNotes(String fromId, String userId, String sinceId, String maxId, int count, RequestListener<TimeLineResponse> listener) {
        RequestParams params = new RequestParams();
        params.add(ParamsKey.USER_ID, userId);
        params.add(ParamsKey.FROM_ID, fromId);
        params.add(ParamsKey.MAX_ID, maxId);
        params.add(ParamsKey.SINCE_ID, sinceId);
        params.add(ParamsKey.COUNT, count);
        String url = getLomoV3WithPath(API_UserNoteTimeline);
        return startPostGsonRequest(url, true, params, TimeLineResponse.class, listener);
    }

    /**
     * Pages the comments of noteId with since_id and max_id, page size under count.
     */
    public static Request getNoteCommentList(String noteId, String sinceId, String maxId, int count, RequestListener<CommentResponse> listener) {
        RequestParams params = new RequestParams();
        params.add(ParamsKey.NOTE_ID, noteId);
        params.add(ParamsKey.SINCE_ID, sinceId);
        params.add(ParamsKey.MAX_ID, maxId);
        params.add(ParamsKey.COUNT, count);
        String url = getLomoV3WithPath(API_NoteCommentList);
        return startPostGsonRequest(url, true, params, CommentResponse.class, listener);
    }

    /**
     * Same v2 path and fields as getUserTopicList, but here fromId and userId can differ.
     */
    public static Request getUserTagList(String fromId, String userId, String maxId, int count, int horizontalCount, RequestListener<TagResponse> listener) {
        RequestParams params = new RequestParams();
        params.add(ParamsKey.FROM_ID, fromId);
        params.add(ParamsKey.USER_ID, userId);
        params.add(ParamsKey.MAX_ID, maxId);
        params.add(ParamsKey.COUNT_PERPAGE, count);
        params.add(ParamsKey.HORIZONTAL_COUNT, horizontalCount);
        String url = getLomoV2WithPath(API_UserTags);
        return startPostGsonRequest(url, true, params, TagResponse.class, listener);
    }

    /**
     * Sends both the tag name and its id, under tag and tag_id; this method does not check that
     * they agree.
     */
    public static Request getTagNotes(String tagName, String tagId, int count, String sinceId, String maxId, RequestListener<TagTimeLineResponse> listener) {
        RequestParams params = new RequestParams();
        params.add(ParamsKey.TAG, tagName);
        params.add(ParamsKey.TAG_ID, tagId);
        params.add(ParamsKey.COUNT, count);
        params.add(ParamsKey.SINCE_ID, sinceId);
        params.add(ParamsKey.MAX_ID, maxId);
        String url = getLomoV3WithPath(API_NoteTagTimeline);
        return startPostGsonRequest(url, true, params, TagTimeLineResponse.class, listener);
    }

    /**
     * userId goes out as both user_id and from_id.
     */
    public static Request getUserTagTimeLine(String userId, String tagId, int count, String sinceId, String maxId, RequestListener<UserTagTimeLineResponse> listener) {
        RequestParams params = new RequestParams();
        params.add(ParamsKey.TAG_ID, tagId);
        params.add(ParamsKey.USER_ID, userId);
        params.add(ParamsKey.FROM_ID, userId);
        params.add(ParamsKey.SINCE_ID, sinceId);
        params.add(ParamsKey.MAX_ID, maxId);
        params.add(ParamsKey.COUNT_PERPAGE, count);
        // The page size goes out only as countperpage on this v2 path.
        String url = getLomoV2WithPath(API_UserNoteTagTimeline);
        return startPostGsonRequest(url, true, params, UserTagTimeLineResponse.class, listener);
    }

    /**
     * Paging uses since_id and max_id, with the page size under countperpage, on the v1 topic
     * timeline.
     */
    public static Request partyTopNotes(String userId, String topicId, int showDetail, int count, String sinceId, String maxId, RequestListener<PartyNotesResponse> listener) {
        RequestParams params = new RequestParams();
        params.add(ParamsKey.USER_ID, userId);
        params.add(ParamsKey.TOPIC_ID, topicId);
        params.add(ParamsKey.SHOW_DETAIL, showDetail);
        params.add(ParamsKey.COUNT_PERPAGE, count);
        params.add(ParamsKey.SINCE_ID, sinceId);
        params.add(ParamsKey.MAX_ID, maxId);
        String url = getLomoV1WithPath(API_TopicTimeline);
        return startPostGsonRequest(url, true, params, PartyNotesResponse.class, listener);
    }

    /**
     * Only user_id and countperpage are sent; there is no since_id or max_id to page with.
     */
    public static Request getHotNotes(String userId, int count, RequestListener<HotTimeLineResponse> listener) {
        RequestParams params = new RequestParams();
        params.add(ParamsKey.USER_ID, userId);
        params.add(ParamsKey.COUNT_PERPAGE, count);
        String url = getLomoV1WithPath(API_HotNotes);
        return startPostGsonRequest(url, true, params, HotTimeLineResponse.class, listener);
    }

    /**
     * Fields are set with put rather than add, and the signed-in uid comes from AccountStore.
     */
    public static Request getFriendsNoteTimeLine(final String sinceId, final String maxId, int count, RequestQueue queue, Context context, RequestListener<TimeLineResponse> listener) {
        RequestParams params = new RequestParams();
        params.put(ParamsKey.USER_ID, AccountStore.getCurUid(WApplication.getContext()));
        // count is put as a decimal string, for example 20 becomes "20".
        params.put(ParamsKey.COUNT, "" + count);
        params.put(ParamsKey.MAX_ID, maxId);
        params.put(ParamsKey.SINCE_ID, sinceId);
        String url = getLomoV3WithPath(API_FriendsNoteTimeline);
        // The RequestParams is converted here, and the shared RequestManager queue is used.
        return startPostGsonRequest(url, true, params.coverToHashMap(), TimeLineResponse.class, RequestManager.getRequestQueue(), listener);
    }


    /**
     * Pages with max_id only; there is no since_id field in this form.
     */
    public static Request getFriendFeedTimeLine(String userId, int count, String maxId, RequestListener<FriendFeedResponse> listener) {
        RequestParams params = new RequestParams();
        params.add(ParamsKey.USER_ID, userId);
        params.add(ParamsKey.MAX_ID, maxId);
        params.add(ParamsKey.COUNT, count);
        String url = getLomoV3WithPath(API_Friends_MSG);
        return startPostGsonRequest(url, true, params, FriendFeedResponse.class, listener);
    }

    /**
     * special is sent under the wire name super, next to from_id, to_id and action.
     */
    public static Request followUser(String fromId, String toUserId, String action, int special, RequestListener<String> listener) {
        RequestParams params = new RequestParams();
        params.add(ParamsKey.FROM_ID, fromId);
        params.add(ParamsKey.TO_ID, toUserId);
        params.add(ParamsKey.ACTION, action);
        params.add(ParamsKey.SUPER, special);
        String url = getLomoV3WithPath(API_Follow);
        return startPostGsonRequest(url, true, params, String.class, listener);
    }

    /**
     * Pages with max_id only and sends the page size under countperpage, unlike
     * userDMConversation, which uses count.
     */
    public static Request directMessageList(String fromId, int count, String maxId, RequestListener<DirectMessageResponse> listener) {
        RequestParams params = new RequestParams();
        params.add(ParamsKey.FROM_ID, fromId);
        params.add(ParamsKey.COUNT_PERPAGE, count);
        params.add(ParamsKey.MAX_ID, maxId);
        String url = getLomoV3WithPath(API_DirectMessageTimeline);
        return startPostGsonRequest(url, true, params, DirectMessageResponse.class, listener);
    }

    /**
     * Pages the exchange between fromId and toId with since_id and max_id, page size under count.
     */
    public static Request userDMConversation(String fromId, String toId, int count, String sinceId, String maxId, RequestListener<DirectMessageResponse> listener) {
        RequestParams params = new RequestParams();
        params.add(ParamsKey.FROM_ID, fromId);
        params.add(ParamsKey.TO_ID, toId);
        params.add(ParamsKey.COUNT, count);
        params.add(ParamsKey.SINCE_ID, sinceId);
        params.add(ParamsKey.MAX_ID, maxId);
        String url = getLomoV3WithPath(API_DirectMessageConversion);
        return startPostGsonRequest(url, true, params, DirectMessageResponse.class, listener);
    }

    public static Request createDirectmessage(String fromId, String toId, String content, RequestListener<String> listener) {
        RequestParams params = new RequestParams();
        params.add(ParamsKey.FROM_ID, fromId);
        params.add(ParamsKey.TO_ID, toId);
        params.add(ParamsKey.CONTENT, content);
        String url = getLomoV3WithPath(API_CreateDirectMessage);
        // Goes through startStringRequest, so an "error_code" reply reaches the listener as a
        // PlusVolleyError.
        return startStringRequest(url, params.coverToHashMap(), listener);
    }

    /**
     * Unlike doReportNote, no report kind is sent; only the two ids travel in the form.
     */
    public static Request spamUser(String from_id, String to_id, RequestListener<String> listener) {
        RequestParams params = new RequestParams();
        params.add(ParamsKey.FROM_ID, from_id);
        params.add(ParamsKey.TO_ID, to_id);
        String url = getLomoV1WithPath(API_MarkUserAsSpam);
        return startPostGsonRequest(url, true, params, String.class, listener);
    }

    /**
     * Reads the v1 account/info path with both ids, parsing into WPUser like getUserProfile.
     */
    public static Request getUserProfileDetail(String from_id, String userId, RequestListener<WPUser> listener) {
        RequestParams params = new RequestParams();
        params.add(ParamsKey.FROM_ID, from_id);
        params.add(ParamsKey.USER_ID, userId);
        String url = getLomoV1WithPath(API_UserProfile);
        return startPostGsonRequest(url, true, params, WPUser.class, listener);
    }

    /**
     * Only user_id and note_id vary between calls; cat_id and the three remaining fields are fixed
     * literals.
     */
    public static Request doCollectionNote(String noteId, RequestListener<String> listener) {
        RequestParams params = new RequestParams();
        params.add(ParamsKey.USER_ID, AccountStore.getCurUid(WApplication.getContext()));
        params.add(ParamsKey.NOTE_ID, noteId);
        params.add("cat_id", "8");
        params.add(ParamsKey.NAME, "");
        params.add("belong_id", "");
        params.add("pos", "");
        String url = getLomoV1WithPath(API_CreateNoteCollection);
        return startPostGsonRequest(url, true, params, String.class, listener);
    }

    /**
     * The signed-in uid and keyword go to the v2 tag search path, and the reply model is
     * TopicSearchResponse.
     */
    public static Request searchTopic(String keyword, RequestListener<TopicSearchResponse> listener) {
        RequestParams params = new RequestParams();
        params.add(ParamsKey.USER_ID, AccountStore.getCurUid(WApplication.getContext()));
        params.add(ParamsKey.KEYWORD, keyword);
        String url = getLomoV2WithPath(API_TagsSearch);
        return startPostGsonRequest(url, true, params, TopicSearchResponse.class, listener);
    }

    public static Request searchUser(String keyword, RequestListener<UserSearchResponse> listener) {

        RequestParams params = new RequestParams();

        params.add(ParamsKey.USER_ID, AccountStore.getCurUid(WApplication.getContext()));
        params.add(ParamsKey.SEARCH_TYPE, "keyword");
        params.add(ParamsKey.KEYWORD, keyword);
        params.add(ParamsKey.COUNT, "50");

        // Uses the profile host with v1, while searchUserNew sends the same path to the lomo host
        // with v3. The result count is fixed at "50".
        String url = getProfileV1WithPath(API_SEARCH_USER);
        return startPostGsonRequest(url, true, params, UserSearchResponse.class, listener);
    }

    /**
     * The signed-in uid is added to the form alongside the note id.
     */
    public static Request deleteNote(String noteId, RequestListener<String> listener) {
        RequestParams params = new RequestParams();
        params.add(ParamsKey.NOTE_ID, noteId);
        params.add(ParamsKey.USER_ID, AccountStore.getCurUid(WApplication.getContext()));
        String url = getLomoV1WithPath(API_DeleteNote);
        return startPostGsonRequest(url, true, params, String.class, listener);
    }

    /**
     * The reply reaches the listener as a String, left for the caller to parse.
     */
    public static Request getImageInfoExif(String noteId, RequestListener<String> listener) {
        RequestParams params = new RequestParams();
        params.add(ParamsKey.NOTE_ID, noteId);
        params.add(ParamsKey.USER_ID, AccountStore.getCurUid(WApplication.getContext()));
        String url = getLomoV2WithPath(API_EXIFInfo);
        return startPostGsonRequest(url, true, params, String.class, listener);
    }

    public static Request loginAccount(String email, String password, RequestListener<WPLoginUser> listener) {
        // The URL passes through serverUrl before it is signed, so with the override property set
        // the base string names the override address, not the public host.
        String url = getProfileSSLV3WithPath(API_OAuthToken);
        // The form holds only the signed xAuth fields; any field added after xAuthParams returns
        // would not be covered by the signature.
        RequestParams params = xAuthParams(url, email, password);
        // shouldOAuth is false because no account token exists yet. The request is authenticated
        // by the xAuth signature carried in the form body.
        return startPostGsonRequest(url, false, params, WPLoginUser.class, listener);
    }

    /**
     * The signed xAuth parameters of a sign-in with e-mail and password, posted to url.
     */
    public static RequestParams xAuthParams(String url, String email, String password) {
        RequestParams params = new RequestParams();
        params.add(ParamsKey.OAUTH_CONSUMER_KEY, "YOUR_CONSUMER_KEY");
        // A new random UUID on each call, so a repeated login never reuses a nonce.
        params.add(ParamsKey.OAUTH_NONCE, String.valueOf(UUID.randomUUID()));
        params.add(ParamsKey.OAUTH_SIGNATURE_METHOD, "HMAC-SHA1");
        params.add(ParamsKey.OAUTH_TIMESTAMP, System.currentTimeMillis());
        params.add(ParamsKey.OAUTH_VERSION, "1.0");
        params.add(ParamsKey.X_AUTH_MODE, "client_auth");
        params.add(ParamsKey.X_AUTH_PASSWORD, password);
        params.add(ParamsKey.X_AUTH_USERNAME, email);
        // Every field that is signed must already be in params at this point: the x_auth
        // credentials, nonce, timestamp, method and version. The signature is added only
        // afterwards, because OAuth 1.0 leaves oauth_signature out of its own base string. The
        // "POST" and url given here must match the request actually sent, or the signature will
        // not verify.
        String baseString = RequestUtil.generateBaseString("POST", url, params);
        // In OAuth 1.0, the HMAC-SHA1 key is the consumer secret, then '&', then the token secret.
        // At login no token exists yet, so the key ends in '&'. The raw digest is Base64-encoded
        // before it becomes a parameter.
        String signature = new BASE64Encoder().encode(HMACSHA1.getHmacSHA1(baseString, "YOUR_CONSUMER_SECRET&"));
        LogUtil.d(signature);
        params.add(ParamsKey.OAUTH_SIGNATURE, signature);
        return params;
    }

    /**
     * The password goes under the plain key "password", not x_auth_password as in xAuthParams, and
     * sns is sent as an int.
     */
    public static Request registerWPAccount(String name, String email, String password, int sns, String avatarUrl, RequestListener<String> listener) {
        RequestParams params = new RequestParams();
        params.add("appid", "YOUR_CONSUMER_KEY");
        params.add(ParamsKey.NAME, name);
        params.add(ParamsKey.EMAIL, email);
        params.add("password", password);
        params.add("sns", sns);
        // "phone" is the value of Context.TELEPHONY_SERVICE. getDeviceId needs the
        // READ_PHONE_STATE permission.
        TelephonyManager tm = (TelephonyManager) WApplication.getContext().getSystemService("phone");
        String id = tm.getDeviceId();
        // device_id is left out when the platform returns null.
        if (id != null)
            params.add(ParamsKey.DEVICE_ID, tm.getDeviceId());
        String url = getProfileSSLV1WithPath(API_Register);
        // Not OAuth-signed, since registration happens before any account token exists. appid
        // identifies the client instead.
        return startPostGsonRequest(url, false, params, String.class, listener);
    }

    public static Request publishNote(String noteId, final String content, final Location location, String locationId, String brandTags, String extendTags, String mentionList, RequestQueue queue, RequestListener<String> listener) {

        RequestParams params = new RequestParams();
        // Reads the uid through AccountStore.getInstance().getCurUserId, while most other calls
        // use the static getCurUid.
        params.add(ParamsKey.USER_ID, AccountStore.getInstance().getCurUserId(WApplication.getContext()));
        params.add(ParamsKey.NOTE_ID, noteId);
        params.add(ParamsKey.DESCRIPTION, content);

        if (location != null) {
            double lat = location.getLatitude();
            double lon = location.getLongitude();

            // Out-of-range values are dropped, not clamped: lat 95.0 sends no coordinates. Both
            // bounds are inclusive, so lat 90.0 and lon -180.0 pass.
            if (lat <= 90.0 && lat >= -90.0 &&
                    lon >= -180.0 && lon <= 180.0) {
                // a zero coordinate means no real fix
                if (lat != 0.0 && lon != 0.0) {
                    // Both coordinates are dropped if either is exactly 0.0. For example, lat 31.2
                    // with lon 0.0 sends neither lat nor lon.
                    params.add(ParamsKey.LAT, lat);
                    params.add(ParamsKey.LON, lon);
                }
            }


            // location_desc is sent whenever a Location is given, even when its coordinates were
            // rejected above.
            params.add(ParamsKey.LOCATION_DESC, location.getLocationDesc());
        }
        // brandTags goes out as tag_ids, locationId as tag_location and mentionList as with_list;
        // go by the strings in ParamsKey.
        params.add(ParamsKey.TAG_IDS, brandTags);
        params.add(ParamsKey.EXTEND_TAGS, extendTags);
        params.add(ParamsKey.LOCATION_ID, locationId);
        params.add(ParamsKey.MENTION_LIST, mentionList);
        // Location visibility is always sent as 1 from this method.
        params.add(ParamsKey.LOCATION_VISIBLE, 1);
        final String url = getLomoSSLV1WithPath(API_CreateNote);
        // Uses the caller's queue, not the shared one. Because the path is note/create, getHeaders
        // omits Accept-Encoding for this post.
        return startPostGsonRequest(url, true, params.coverToHashMap(), String.class, queue, listener);
    }

    /**
     * uid and accessToken are forwarded unchanged, together with a fixed consumer_key, and the
     * reply is parsed into AccountsResponse.
     */
    public static Request sinaLoginAccount(String uid, String accessToken, long expiresIn, RequestQueue queue, RequestListener<AccountsResponse> listener) {
        RequestParams params = new RequestParams();
        params.put(ParamsKey.UID, uid);
        params.put(ParamsKey.ACCESS_TOKEN, accessToken);
        // expiresIn is sent as a decimal string, for example 86400 becomes "86400".
        params.put(ParamsKey.EXPIRES_IN, "" + expiresIn);
        params.put(ParamsKey.CONSUMER_KEY, "YOUR_CONSUMER_KEY");

        final String url = getLomoSSLV1WithPath(API_SinaLogin);
        // Not signed, because this call is what obtains the account and its token. The caller
        // supplies the queue.
        return startPostGsonRequest(url, false, params.coverToHashMap(), AccountsResponse.class, queue, listener);
    }

    /**
     * Enqueues a GsonRequest on the given queue and passes success and failure to the listener
     * unchanged. The returned Request is the one added, so it can be cancelled. Parameters must
     * already be in the URL, because this builder sets no body.
     */
    public static <T> Request startGsonRequest(final String url, final boolean shouldOAuth, Class<T> clazz, RequestQueue queue, final RequestListener listener) {
        // The request is built from url and clazz alone, so its parameters must already be in the
        // query string, as getSinaFriends and getFourSquareLocations arrange with convert2url.
        GsonRequest<T> request = new GsonRequest<T>(
                url, clazz,
                new Response.Listener<T>() {
                    @Override
                    public void onResponse(T response) {
                        // Success and failure are forwarded to the caller's listener without any
                        // error_code screening.
                        listener.onResponse(response);
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onErrorResponse(error);
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("Charset", "UTF-8");
                map.put("Content-Type", "application/x-javascript");

                // Compression is requested only when Wi-Fi is not in use. On Wi-Fi, responses are
                // asked for uncompressed.
                if(!NetWorkUtils.isWiFiUsed(WApplication.getContext())) {
                    map.put("Accept-Encoding", "gzip,deflate");
                }
                // Unlike startPostGsonRequest, there is no current-uid check here. With
                // shouldOAuth true, a current account must exist before Volley reads the headers.
                if (shouldOAuth) {
                    map.put("Authorization", RequestUtil.buildRequestHeader(url,
                            AccountStore.getInstance().getCurrentAccount(WApplication.getContext()).getAccessToken(),
                            AccountStore.getInstance().getCurrentAccount(WApplication.getContext()).getAccessTokenSecret()));
                }
                return map;
            }

            @Override
            public RetryPolicy getRetryPolicy() {
                // One retry with a multiplier of 1.0, so a request can be attempted twice, the
                // first attempt allowed TIME_OUT_TIME, 50000 ms.
                return new DefaultRetryPolicy(TIME_OUT_TIME, 1, 1.0f);
            }
        };
        // Enqueued before it is returned, and the caller gets the same object, which it can use to
        // cancel.
        queue.add(request);
        return request;
    }

    /**
     * Convenience overload. It converts params to a HashMap and always uses the shared
     * RequestManager queue.
     */
    public static <T> Request startPostGsonRequest(String url, final boolean shouldOAuth, RequestParams map, Class<T> clazz, RequestListener listener) {
        return startPostGsonRequest(url, shouldOAuth, map.coverToHashMap(), clazz, RequestManager.getRequestQueue(), listener);
    }

    /**
     * Builds a POST whose form body is map and whose response GsonRequest parses into clazz.
     * Unlike startStringRequest, this method does not inspect the reply for error_code itself.
     */
    public static <T> Request startPostGsonRequest(String url, final boolean shouldOAuth, final Map<String, String> map, Class<T> clazz, RequestQueue queue, final RequestListener listener) {

        // url and finalUrl hold the same string; getHeaders tests url for the note/create rule and
        // signs with finalUrl.
        final String finalUrl = url;
        GsonRequest<T> request = new GsonRequest<T>(
                Request.Method.POST, finalUrl, clazz,
                new Response.Listener<T>() {
                    @Override
                    public void onResponse(T response) {
                        // The listener is a raw type, so the parsed T reaches it unchecked; a
                        // listener declared for another model only fails where it uses the result.
                        listener.onResponse(response);
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network, HTTP and parse failures all arrive here as a VolleyError and
                        // are passed on as they are.
                        listener.onErrorResponse(error);
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                // Returns the same map object the caller passed in. It is captured by reference,
                // not rebuilt, so a change to that map before Volley reads the body shows up in
                // what is sent.
                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // This local HashMap shadows the captured body map. Inside getHeaders "map" means
                // the header map, while getParams above still returns the caller's parameters.
                // Renaming either one changes which map each method sees.
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("Charset", "UTF-8");
                // The test is a substring match, so "boards/note/create" (API_Board_bind_note)
                // also matches and board binding never asks for gzip either. Any new path that
                // contains "note/create" will lose compression the same way.
                if (!url.contains(API_CreateNote) && !NetWorkUtils.isWiFiUsed(WApplication.getContext()))
                    map.put("Accept-Encoding", "gzip,deflate");
                // Connection, Accept and the REVEL_FLASH cookie are set on every form POST, signed
                // or not; startGsonRequest sets none of them. This method sets no retry policy of
                // its own, so TIME_OUT_TIME does not apply here.
                map.put("Connection", "keep-alive");
                map.put("Accept", "*/*");
                map.put("Cookie", "REVEL_FLASH=");
                // A header is added only when shouldOAuth is true and a current uid exists. With
                // nobody signed in, the request goes out without Authorization instead of failing
                // here.
                if (shouldOAuth && AccountStore.getCurUid(WApplication.getContext()) != null) {
                    // Only the URL and the account's token pair go into buildRequestHeader. The
                    // form parameters in the body are not passed to it.
                    map.put("Authorization", RequestUtil.buildRequestHeader(finalUrl, AccountStore.getInstance().getCurrentAccount(WApplication.getContext()).getAccessToken(), AccountStore.getInstance().getCurrentAccount(WApplication.getContext()).getAccessTokenSecret()));
                }
                return map;
            }
        };
        // Added to the queue passed in, which the five-argument overload fills with the shared
        // RequestManager queue.
        queue.add(request);
        return request;
    }

    /**
     * Goes through startStringRequest, so it is always signed and is tried only once.
     */
    public static Request getUnreadMessage(final String userId, RequestListener listener) {

        // The key is the literal "user_id", the same string as ParamsKey.USER_ID.
        RequestParams params = new RequestParams();
        params.add("user_id", userId);
        return startStringRequest(getLomoV3WithPath(API_UNREAD_NUM), params.coverToHashMap(), listener);
    }

    /**
     * Posts map as form fields and delivers the raw response string. A JSON "error_code" reply is
     * turned into an error below.
     */
    public static Request startStringRequest(final String url, final Map<String, String> map, final RequestListener listener) {

        // StringRequest hands the body over as text, which the listener below inspects before the
        // caller sees it.
        StringRequest request = new StringRequest(
                Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A successful HTTP reply can still carry a server error. Any JSON
                            // object with "error_code" is turned into a PlusVolleyError and
                            // reaches onErrorResponse, never onResponse.
                            if (jsonObject != null && jsonObject.has("error_code")) {
                                // optInt gives 0 when error_code is not a number, so
                                // {"error_code":"x"} still becomes an error, with code 0, and
                                // optString gives an empty message when error_message is missing.
                                int errorCode = jsonObject.optInt("error_code");
                                String errorMsg = jsonObject.optString("error_message");
                                listener.onErrorResponse(new PlusVolleyError(errorCode, errorMsg));
                                return;
                            }
                            // Reached only when the body parsed as a JSON object without
                            // error_code. A JSON array body fails to parse as an object and takes
                            // the catch branch instead.
                            listener.onResponse(response);
                        } catch (JSONException jsonE) {
                            jsonE.printStackTrace();
                            // A body that is not a JSON object is not treated as a failure. It is
                            // handed to onResponse unchanged, so listeners must cope with non-JSON
                            // text.
                            listener.onResponse(response);
                        }


                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Transport and HTTP failures pass through unchanged, so a listener can
                        // receive either a PlusVolleyError or a plain VolleyError.
                        listener.onErrorResponse(error);
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                // Returns the caller's map by reference, as startPostGsonRequest does.
                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // This header map shadows the form map captured as map; getParams above still
                // returns the form fields.
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("Charset", "UTF-8");
                if (!NetWorkUtils.isWiFiUsed(WApplication.getContext()))
                    map.put("Accept-Encoding", "gzip,deflate");
                map.put("Connection", "keep-alive");
                map.put("Accept", "*/*");
                map.put("Cookie", "REVEL_FLASH=");
                // There is no shouldOAuth flag or current-uid check here, unlike
                // startPostGsonRequest. Every string request is signed with the current account's
                // token, including checkNewVersion, registerClientId and the direct message calls.
                map.put("Authorization", RequestUtil.buildRequestHeader(url, AccountStore.getInstance().getCurrentAccount(WApplication.getContext()).getAccessToken(), AccountStore.getInstance().getCurrentAccount(WApplication.getContext()).getAccessTokenSecret()));
                return map;
            }

            @Override
            public RetryPolicy getRetryPolicy() {
                // The timeout is TIME_OUT_TIME, 50000 ms or 50 s, with zero retries. Each string
                // request is therefore tried exactly once, and the backoff multiplier never
                // applies.
                return new DefaultRetryPolicy(TIME_OUT_TIME, 0, 1.0f);
            }
        };
        request.getTimeoutMs();
        // RequestQueue.add returns the request it was given, so the caller still gets a handle it
        // can cancel.
        return RequestManager.getRequestQueue().add(request);
    }

    /**
     * The picture's content goes as the file part "fileupload" of a signed multipart form, through
     * UploadClient as ProfileDetailActivity sends it; the server takes the user from the token.
     * No Volley request carries it, so null is returned.
     */
    public static Request uploadAvatar(final String userId, final String filePath, final RequestListener<String> listener) {

        // The URL is on the profile host and passes through serverUrl like the Volley calls.
        String url = getProfileSSLV1WithPath(API_UpdateAvatarImage);
        // UploadClient's callbacks replace the Volley listener path, and onSuccess hands the raw
        // body to onResponse without any error_code check.
        UploadClient.uploadFile(filePath, url, true, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                listener.onResponse(content);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // The message is content when the server sent a body, otherwise the throwable's
                // string form; if both are null, the message is the text "null".
                listener.onErrorResponse(new VolleyError(content != null ? content : String.valueOf(error)));
            }
        });
        return null;
    }

    public static Request getLikeNotes(String from_id, int page, String since_id, String max_id, RequestListener<HotTimeLineResponse> listener) {
        RequestParams params = new RequestParams();
        params.add(ParamsKey.USER_ID, from_id);
        // The argument named page is sent as countperpage, not as a page number.
        params.add(ParamsKey.COUNT_PERPAGE, page);
        params.add(ParamsKey.SINCE_ID, since_id);
        params.add(ParamsKey.MAX_ID, max_id);
        String url = getLomoV1WithPath(API_LikeNoteTimeline);
        return startPostGsonRequest(url, true, params, HotTimeLineResponse.class, listener);
    }

    /**
     * Every listed field of user is sent on each call, so a partial edit still carries all of
     * them.
     */
    public static Request uploadProfileInformation(String userId, WPUser user, RequestListener<String> listener) {
        RequestParams params = new RequestParams();
        params.add(ParamsKey.USER_ID, userId);
        params.add(ParamsKey.NAME, user.getName());
        params.add(ParamsKey.COUNTRY, user.getCountry());
        params.add(ParamsKey.STATE, user.getState());
        params.add(ParamsKey.CITY, user.getCity());
        params.add(ParamsKey.GENDER, user.getGender());
        params.add(ParamsKey.DESCRIPTION, user.getDescription());
        params.add(ParamsKey.WEB, user.getWeb());
        // Goes to the profile host under v1 and is signed with the current account.
        String url = getProfileV1WithPath(API_UpdateUserInfo);
        return startPostGsonRequest(url, true, params, String.class, listener);
    }

    /**
     * A signed call on the profile host; userId and name are the only fields.
     */
    public static Request checkName(String userId, String name, RequestListener<String> listener) {
        RequestParams params = new RequestParams();
        params.add(ParamsKey.USER_ID, userId);
        params.add(ParamsKey.NAME, name);
        String url = getProfileV1WithPath(API_UserNameExists);
        return startPostGsonRequest(url, true, params, String.class, listener);
    }

    /**
     * replyId is forwarded as given under reply_id, and the form is logged together with the URL
     * before sending.
     */
    public static Request doComment(String noteId, String comment, String replyId, RequestListener<SendCommentResponse> listener) {
        RequestParams params = new RequestParams();
        params.add(ParamsKey.NOTE_ID, noteId);
        params.add(ParamsKey.USER_ID, AccountStore.getCurUid(WApplication.getContext()));
        params.add(ParamsKey.CONTENT, comment);
        params.add(ParamsKey.REPLY_ID, replyId);
        String url = getLomoV3WithPath(API_CreateComment);
        LogUtil.d(params + " " + url);
        return startPostGsonRequest(url, true, params, SendCommentResponse.class, listener);
    }

    /**
     * The signed-in uid is sent together with comment_id.
     */
    public static Request deleteComment(String commentId, RequestListener<String> listener) {
        RequestParams params = new RequestParams();
        params.add(ParamsKey.USER_ID, AccountStore.getCurUid(WApplication.getContext()));
        params.add(ParamsKey.COMMENT_ID, commentId);
        String url = getLomoV3WithPath(API_DeleteComment);
        return startPostGsonRequest(url, true, params, String.class, listener);
    }

    public static Request getFourSquareLocations(double latitude, double longitude, String searchKey, int count, RequestListener<String> listener) {
        RequestParams params = new RequestParams();
        // "ll" is sent only when both coordinates are nonzero. A zero in either leaves the search
        // without a position.
        if (latitude != 0 && longitude != 0) {
            // The pair is joined with Java's double-to-string conversion, so 31.2 and 121.5 give
            // "31.2,121.5".
            params.add("ll", latitude + "," + longitude);
        }
        // query and intent are sent together or not at all. A null or empty key adds neither.
        if (!StringUtil.isEmpty(searchKey)) {
            params.add("query", searchKey);
            params.add("intent", "global");
        }

        // A count of zero or less omits "limit" entirely.
        if (count > 0)
            params.add("limit", count);

        // "v" is the current date as eight digits in yyyyMMdd form, taken from the device clock on
        // each call.
        params.add("v", DateUtil.date2str(new Date(),"yyyyMMdd"));
        params.add("radius", 10000);
        params.add("client_id", "YOUR_FOURSQUARE_CLIENT_ID");
        params.add("client_secret", "YOUR_FOURSQUARE_CLIENT_SECRET");
        // All parameters, including the client credentials, travel in the query string of this
        // URL.
        String url = serverUrl("https://api.foursquare.com/v2/venues/search") + "?" + params.convert2url();
        // shouldOAuth is false, so the app's own Authorization header is never sent to this
        // outside service.
        return startGsonRequest(url, false, String.class, RequestManager.getRequestQueue(), listener);
    }


    /**
     * Coordinates go out as given, with none of the range or zero checks publishNote applies.
     * address is sent twice, as desc and as address, and source is a fixed 1.
     */
    public static Request uploadLocation(double lat, double lon, String name, String address, String city, String country, int type, RequestListener<UploadLocationResponse> listener) {
        RequestParams params = new RequestParams();
        params.add(ParamsKey.USER_ID, AccountStore.getCurUid(WApplication.getContext()));
        params.add(ParamsKey.LAT, lat);
        params.add(ParamsKey.LON, lon);
        params.add("location_name", name);
        params.add("location_type", type);
        params.add("desc", address);
        params.add("address", address);
        params.add("city", city);
        params.add("country", country);
        params.add("source", 1);
        String url = getLomoV2WithPath(API_LocationUpload);
        return startPostGsonRequest(url, true, params, UploadLocationResponse.class, listener);
    }

    /**
     * The text goes under desc, together with the signed-in uid.
     */
    public static Request sendFeedBack(String content, RequestListener<FeedbackResponse> listener) {
        RequestParams params = new RequestParams();
        params.add(ParamsKey.USER_ID, AccountStore.getCurUid(WApplication.getContext()));
        params.add(ParamsKey.DESC, content);
        String url = getLomoV1WithPath(API_FeedBack);
        return startPostGsonRequest(url, true, params, FeedbackResponse.class, listener);
    }

    /**
     * The reply is parsed directly into WPBoard, with no list wrapper.
     */
    public static Request getBoard(String boardId, RequestListener<WPBoard> listener){
        RequestParams params = new RequestParams();
        params.put(ParamsKey.BOARD_ID, boardId);
        String url = getLomoV3WithPath(API_Board_get);
        return startPostGsonRequest(url, true, params, WPBoard.class, listener);
    }

    /**
     * Adds the signed-in uid, which updateBoard and deleteBoard do not send, and logs the URL
     * before sending.
     */
    public static Request createBoard(String categoryId,String coverId, String boardName, String description, RequestListener<WPBoardCreate> listener) {
        RequestParams params = new RequestParams();
        params.put(ParamsKey.CATEGORY_ID, categoryId);
        params.put(ParamsKey.COVER_ID, coverId);
        params.put(ParamsKey.BOARD_NAME, boardName);
        params.put(ParamsKey.DESCRIPTION, description);
        params.put(ParamsKey.USER_ID, AccountStore.getCurUid(WApplication.getContext()));
        String url = getLomoV3WithPath(API_Board_create);
        LogUtil.d(url);
        return startPostGsonRequest(url, true, params, WPBoardCreate.class, listener);
    }

    /**
     * Sends board id, category, name and description, but no user_id, unlike createBoard.
     */
    public static Request updateBoard(String boardId, String categroyId, String boardName, String description, RequestListener<String> listener) {
        RequestParams params = new RequestParams();
        params.put(ParamsKey.BOARD_ID, boardId);
        params.put(ParamsKey.CATEGORY_ID, categroyId);
        params.put(ParamsKey.BOARD_NAME, boardName);
        params.put(ParamsKey.DESCRIPTION, description);
        String url = getLomoV3WithPath(API_Board_update);
        return startPostGsonRequest(url, true, params, String.class, listener);
    }

    /**
     * categoryId is a long here, while createBoard and doSubscribeBoard take it as a String.
     */
    public static Request bindNote2Board(String boardId, long categoryId, String noteId, RequestListener<String> listener) {
        RequestParams params = new RequestParams();
        params.put(ParamsKey.BOARD_ID, boardId);
        params.put(ParamsKey.CATEGORY_ID, categoryId);
        params.put(ParamsKey.NOTE_ID, noteId);
        params.put(ParamsKey.USER_ID, AccountStore.getCurUid(WApplication.getContext()));
        String url = getLomoV3WithPath(API_Board_bind_note);
        return startPostGsonRequest(url, true, params, String.class, listener);
    }

    /**
     * Only board_id is sent.
     */
    public static Request deleteBoard(String boradId, RequestListener<String> listener) {
        RequestParams params = new RequestParams();
        params.put(ParamsKey.BOARD_ID, boradId);
        String url = getLomoV3WithPath(API_Board_delete);
        return startPostGsonRequest(url, true, params, String.class, listener);
    }

    /**
     * Pages the given user's boards by page and count.
     */
    public static Request getUserBoards(int page, int count, String userId, RequestListener<BoardsResponse> listener) {
        RequestParams params = new RequestParams();
        params.put(ParamsKey.USER_ID, userId);
        params.put(ParamsKey.PAGE, page);
        params.put(ParamsKey.COUNT, count);
        String url = getLomoV3WithPath(API_BoardPageUser);
        return startPostGsonRequest(url, true, params, BoardsResponse.class, listener);
    }

    /**
     * Same paging as getUserBoards, on the subscribed-boards path, and the converted form is
     * logged before sending.
     */
    public static Request getUserSubscribedBoard(String userId,int page, int count,  RequestListener<BoardsResponse> listener) {
        RequestParams params = new RequestParams();
        params.put(ParamsKey.USER_ID, userId);
        params.put(ParamsKey.PAGE, page);
        params.put(ParamsKey.COUNT, count);
        String url = getLomoV3WithPath(API_BoardPageSubscribe);
        LogUtil.d(" - " + params.coverToHashMap());
        return startPostGsonRequest(url, true, params, BoardsResponse.class, listener);
    }

    /**
     * The signed-in uid comes from AccountStore, and category_id is sent with the board id.
     */
    public static Request doSubscribeBoard(String boardId,String categoryId,RequestListener<String> listener) {
        RequestParams params = new RequestParams();
        params.put(ParamsKey.BOARD_ID, boardId);
        params.put(ParamsKey.CATEGORY_ID, categoryId);
        params.put(ParamsKey.USER_ID, AccountStore.getCurUid(WApplication.getContext()));
        String url = getLomoV3WithPath(API_BOARD_SUBSCRIBE);
        return startPostGsonRequest(url, true, params, String.class, listener);
    }

    /**
     * Sends no category_id, unlike doSubscribeBoard.
     */
    public static Request unSubscribeBoard(String boardId ,RequestListener<String> listener) {
        RequestParams params = new RequestParams();
        params.put(ParamsKey.BOARD_ID, boardId);
        params.put(ParamsKey.USER_ID, AccountStore.getCurUid(WApplication.getContext()));
        String url = getLomoV3WithPath(API_BOARD_UNSUBSCRIBE);
        return startPostGsonRequest(url, true, params, String.class, listener);
    }

    /**
     * skip is a String forwarded as given; paging here goes through the skip field, not since_id
     * or max_id.
     */
    public static Request searchBoard(String board, int count ,String skip, String user_id,RequestListener<BoardsResponse>listener) {
        RequestParams params = new RequestParams();
        params.add(ParamsKey.QUERY, board);
        params.add(ParamsKey.COUNT, count);
        params.add(ParamsKey.SKIP, skip);
        params.add(ParamsKey.USER_ID, user_id);
        String url = getLomoV3WithPath(API_BOARD_SEARCH);
        return startPostGsonRequest(url, true, params, BoardsResponse.class,listener);
    }

    /**
     * Goes through startStringRequest, so it is always signed and an error_code reply reaches
     * onErrorResponse, unlike the three-argument overload.
     */
    public static Request followBatch(String ids, RequestListener<String> listener) {
        RequestParams params = new RequestParams();
        params.add(ParamsKey.USER_ID, "");
        params.add(ParamsKey.FOLLOWING_IDS, ids);
        String url = getLomoV2WithPath(API_FollowBatch);
        return startStringRequest(url, params.coverToHashMap(), listener);
    }

    /**
     * type is sent under the action field.
     */
    public static Request resetNotifyCount(final String userId, final String type, RequestListener<String> listener) {
        RequestParams params = new RequestParams();
        params.add(ParamsKey.USER_ID, userId);
        params.add(ParamsKey.ACTION, type);
        return startStringRequest(getLomoV3WithPath(API_RESET_UNREAD), params.coverToHashMap(), listener);
    }

    public static Request resetDMCount(final String userId, final String toId, RequestListener<String> listener) {
        RequestParams params = new RequestParams();
        params.add(ParamsKey.USER_ID, userId);
        // toId goes out under the key "from_ids".
        params.add("from_ids", toId);
        return startStringRequest(getLomoV3WithPath(API_RESET_DM_UNREAD), params.coverToHashMap(), listener);
    }

    public static Request getMentionedNotes(int page, String since_id, String max_id, RequestListener<BaseResponse> listener) {
        RequestParams params = new RequestParams();
        params.add(ParamsKey.USER_ID, "");
        // The argument named page is sent as count.
        params.add(ParamsKey.COUNT, page);
        params.add(ParamsKey.SINCE_ID, since_id);
        params.add(ParamsKey.MAX_ID, max_id);
        String url = getLomoV1WithPath(API_MetionedNoteTimeline);
        return startPostGsonRequest(url, true, params, BaseResponse.class, listener);
    }


    /**
     * Same fields as getAtmeNotifyMessage; only the path differs.
     */
    public static Request getAllNotifyMessage(String uid, int count, String sinceId, String maxId, RequestListener<MessageResponse> listener) {
        RequestParams params = new RequestParams();
        params.add(ParamsKey.USER_ID, uid);
        params.add(ParamsKey.COUNT, count);
        params.add(ParamsKey.SINCE_ID, sinceId);
        params.add(ParamsKey.MAX_ID, maxId);
        String url = getLomoV3WithPath(API_USER_ALL_MSG);
        return startPostGsonRequest(url, true, params, MessageResponse.class, listener);
    }

    /**
     * Pages with since_id and max_id, page size under count, and parses into MessageResponse.
     */
    public static Request getAtmeNotifyMessage(String uid, int count, String sinceId, String maxId, RequestListener<MessageResponse> listener) {
        RequestParams params = new RequestParams();
        params.add(ParamsKey.USER_ID, uid);
        params.add(ParamsKey.COUNT, count);
        params.add(ParamsKey.SINCE_ID, sinceId);
        params.add(ParamsKey.MAX_ID, maxId);
        String url = getLomoV3WithPath(API_USER_ATME_MSG);
        return startPostGsonRequest(url, true, params, MessageResponse.class, listener);
    }

    /**
     * Goes through startStringRequest, so an error_code reply comes back as a PlusVolleyError.
     */
    public static Request deleteAllMessageById(String uid, String to_id, RequestListener<String> listener) {
        RequestParams params = new RequestParams();
        params.add(ParamsKey.FROM_ID, uid);
        params.add(ParamsKey.TO_ID, to_id);
        return startStringRequest(getLomoV3WithPath(API_DeleteAllDirectMessages), params.coverToHashMap(), listener);
    }

    /**
     * dmid goes out as dm_id alongside from_id and to_id.
     */
    public static Request deleteMessageById(String uid, String to_id, String dmid, RequestListener<String> listener) {
        RequestParams params = new RequestParams();
        params.add(ParamsKey.FROM_ID, uid);
        params.add(ParamsKey.TO_ID, to_id);
        params.add(ParamsKey.DMID, dmid);
        return startStringRequest(getLomoV3WithPath(API_DeleteDirectMessage), params.coverToHashMap(), listener);
    }

    public static void registerClientId(String client_id, String user_id, String access_token, RequestListener<String> listener) {
        TelephonyManager tm = (TelephonyManager) WApplication.getContext().getSystemService("phone");
        String deviceId = tm.getDeviceId();
        // When the platform returns no device id, this fixed value is sent so device_id always has
        // one.
        if (deviceId == null)
            deviceId = "123456789";

        RequestParams params = new RequestParams();
        params.add("client_id", client_id);
        params.add(ParamsKey.DEVICE_ID, deviceId);
        params.add(ParamsKey.USER_ID, user_id);
        // device_token is always the literal "android" here. umengPushRegister forwards the
        // caller's token instead.
        params.add(ParamsKey.DEVICE_TOKEN, "android");
        params.add(ParamsKey.ACCESS_TOKEN, access_token);
        // Same register path as the six-argument umengPushRegister.
        String url = getLomoV3WithPath(API_PUSH_REGISTER);
        // The returned Request is discarded, so callers of this method cannot cancel it.
        startStringRequest(url, params.coverToHashMap(), listener);
    }


    public static void checkNewVersion(String platform_id, RequestListener<String> listener) {
        // Sends the installed version code, read from WApplication at call time.
        String currentVersion = WApplication.getVersionCode();
        RequestParams params = new RequestParams();
        params.put("version", currentVersion);
        params.put("platform_id", platform_id);
        String url = getLomoV3WithPath(API_GET_APP_INFO);
        // The Request is discarded here as well. The reply, or a PlusVolleyError, reaches only the
        // listener.
        startStringRequest(url, params.coverToHashMap(), listener);
    }


    /**
     * Form field names as sent to the server. Some constant names differ from their wire names, so
     * go by the string.
     */
    public static class ParamsKey {
        /**
         * The most widely used key; getUnreadMessage writes the same string literally instead.
         */
        public static final String USER_ID = "user_id";
        public static final String EMAIL = "email";
        public static final String COUNT = "count";
        /**
         * countperpage and count are separate fields; each method decides which one, or both,
         * carries the page size.
         */
        public static final String COUNT_PERPAGE = "countperpage";
        public static final String MAX_ID = "max_id";
        public static final String SINCE_TIME = "since_time";
        /**
         * Paired with MAX_ID in the id-paged calls; the page-numbered board calls use PAGE
         * instead.
         */
        public static final String SINCE_ID = "since_id";
        public static final String ACTION = "action";
        public static final String TO_ID = "to_id";
        public static final String FROM_ID = "from_id";
        public static final String TYPE = "type";
        public static final String EXTEND_TAGS = "extend_tags";
        public static final String DESCRIPTION = "description";
        public static final String LAT = "lat";
        public static final String LON = "lon";
        public static final String LOCATION_DESC = "location_desc";
        public static final String NAME = "name";
        public static final String TAGS = "tags";
        /**
         * Goes out as "tag_location", not "location_id".
         */
        public static final String LOCATION_ID = "tag_location";
        public static final String NOTE_ID = "note_id";
        public static final String COVER_ID = "cover_id";
        public static final String BOARD_NAME = "board_name";
        public static final String TOPIC_ID = "topic_id";
        /**
         * Goes out as "with_list".
         */
        public static final String MENTION_LIST = "with_list";
        public static final String PASTER_ID = "paster_id";
        public static final String CAT_IDS = "cat_ids";
        public static final String PLATFORM_UID = "platform_uid";
        /**
         * sinaLoginAccount sends its uid under this key; getSinaFriends writes "uid" literally.
         */
        public static final String UID = "uid";
        public static final String BIRTHDAY = "birthday";
        public static final String ACCESS_TOKEN = "access_token";
        public static final String EXPIRED_TIME = "expired_time";
        public static final String FILEUPLOAD = "fileupload";
        public static final String TYPE_ID = "type_id";
        /**
         * USERNAME is "user_name", while X_AUTH_USERNAME is the sign-in field xAuthParams signs.
         */
        public static final String USERNAME = "user_name";
        public static final String SHOW_DETAIL = "show_detail";
        /**
         * HORIZONTALCOUNT and HORIZONTAL_COUNT both send "horizontal_count". Either constant
         * produces the same field.
         */
        public static final String HORIZONTALCOUNT = "horizontal_count";
        public static final String HORIZONTAL_COUNT = "horizontal_count";
        public static final String X_AUTH_MODE = "x_auth_mode";
        public static final String X_AUTH_USERNAME = "x_auth_username";
        public static final String X_AUTH_PASSWORD = "x_auth_password";
        /**
         * sinaLoginAccount sends CONSUMER_KEY without a signature; OAUTH_CONSUMER_KEY is the
         * signed field in xAuthParams.
         */
        public static final String CONSUMER_KEY = "consumer_key";
        public static final String OAUTH_NONCE = "oauth_nonce";
        public static final String OAUTH_TIMESTAMP = "oauth_timestamp";
        public static final String OAUTH_CONSUMER_KEY = "oauth_consumer_key";
        public static final String OAUTH_SIGNATURE = "oauth_signature";
        public static final String OAUTH_SIGNATURE_METHOD = "oauth_signature_method";
        public static final String OAUTH_VERSION = "oauth_version";
        public static final String FULL_NAME = "fullname";
        public static final String DEVICE_ID = "device_id";
        public static final String EXPIRES_IN = "expires_in";
        public static final String TAG = "tag";
        public static final String QUERY = "query";
        public static final String KEYWORD = "keyword";
        public static final String CONTENT = "content";
        /**
         * publishNote sends its brandTags under TAG_IDS, not BRAND_IDS.
         */
        public static final String TAG_IDS = "tag_ids";
        public static final String BRAND_IDS = "brand_ids";
        public static final String LOCATION_VISIBLE = "location_visible";
        public static final String VERSION_CHANNEL = "channel_version";
        public static final String VERSION_TEMPER = "temper_version";
        public static final String VERSION_THEME = "skin_version";
        /**
         * VERSION_SUB_VELLEFEN and VERSION share the wire name "version".
         */
        public static final String VERSION_SUB_VELLEFEN = "version";
        public static final String SESSION_KEY = "session_key";
        public static final String UPDATE_AT = "updated_at";
        public static final String SHUFFLE = "shuffle";
        public static final String SEARCH_TYPE = "search_type";
        public static final String CATEGORY_ID = "category_id";
        public static final String COMMENT_ID = "comment_id";
        public static final String VELLEFEN_PLATFORM = "platform_id"; // 表示第三方平台id
        public static final String VELLEFEN_VERSION = "vellefen_version"; // 微博版本
        public static final String VERSION = "version"; // vellefen_plus版本
        public static final String DEVICE_TOKEN = "device_token"; // 表示设备
        public static final String PUSH_TOKEN = "push_token"; // 表示推送token
        public static final String PAGE = "page"; // 表示页码
        public static final String SKIP = "skip";
        public static final String FOLLOWING_IDS = "following_ids";
        public static final String ACCESS_SECRET = "access_secret";
        public static final String WEB = "web";
        public static final String STATE = "state";
        public static final String CITY = "city";
        public static final String DESC = "desc";
        public static final String COUNTRY = "country";
        /**
         * followUser sends its special flag under this key.
         */
        public static final String SUPER = "super";
        public static final String GENDER = "gender";
        public static final String EXIF = "exif";
        public static final String TAG_ID = "tag_id";
        public static final String AVATAR = "avatar";
        public static final String TEL = "tel";
        public static final String CATEGORY_IDS = "category_ids";
        /**
         * Used by each board call that names a single board.
         */
        public static final String BOARD_ID = "board_id";
        public static final String OPEN_PLATFORM_TYPE = "openplatform_type"; // 表示第三方平台类型
        public static final String BOARD_HOT_LIKES = "likes"; // 点赞数
        public static final String REGISTER = "register";
        public static final String REPLY_ID = "reply_id";
        /**
         * deleteMessageById sends dmid under this key.
         */
        public static final String DMID = "dm_id";
    }

}
