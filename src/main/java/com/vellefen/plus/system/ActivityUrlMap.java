package com.vellefen.plus.system;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.vellefen.core.utils.ActivityUtil;
import com.vellefen.core.utils.JsonUtil;
import com.vellefen.core.utils.LogUtil;
import com.vellefen.core.utils.StringUtil;
import com.vellefen.core.utils.TransactionUtil;
import com.vellefen.core.utils.TransactionUtil.Transaction;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.model.Category;
import com.vellefen.plus.model.WPBoard;
import com.vellefen.plus.model.WPNote;
import com.vellefen.plus.model.WPUser;
import com.vellefen.plus.network.util.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ActivityUrlMap {

	public static final String URL_CMT_LIKES = "weicoplus://note_like_cmt";

	public static final String URL_USER_BOARDS = "weicoplus://user_board";

	public static final String URL_USER_LIST = "weicoplus://user_list";// 跳转到用户列表（粉丝||关注||点赞）

	public static final String URL_USER_SUBSCRIBES = "weicoplus://user_subscribe";// 跳转到用户订阅相册列表

	public static final String URL_CATEGORY_BOARDS = "weicoplus://category_boards";// 收藏夹分类列表
	public static final String URL_BOARDS_TIME_LINE = "weicoplus://board_timeline";

	public static final String URL_PUBLIC_BOARD_TIME_LINE = "weicoplus://public_board_timeline";

	public static final String URL_USER_PROFILE = "weicoplus://user_profile";// 跳转到用户档案

	public static final String URL_NOTE_DETAIL = "weicoplus://note_detail";

	public static final String URL_TOPIC_NOTES = "weicoplus://topic_notes";
	public static final String URL_TOPIC_ACTIVITY = "weicoplus://topic_activity";
	public static final String URL_TAG_NOTES = "weicoplus://tag_notes";

	public static final String URL_SEARCH = "weicoplus://search";

	public static final String URL_ADD_FRIENDS = "weicoplus://add_friends";

	public static final String URL_PROFILE_DETAIL = "weicoplus://profile_detail";

	public static final String URL_REGISTER = "weicoplus://register";

	/**
	 * Private addresses such as this one are reachable only through their getter, here
	 * getWebviewUrl.
	 */
	private static final String URL_WEB_URL = "weicoplus://plus_web_view";

	public static final String URL_SEARCH_CHAT_USER = "weicoplus://search_chat_user";

	public static final String URL_DIALOG_SHARE = "weicoplus://dialog_share";

	public static final String URL_DIALOG_LOGIN = "weicoplus://dialog_login";

	private static final String URL_LOGIN = "weicoplus://login";

	private static final String URL_USER_LOGIN = "weicoplus://user_login";

	private static final String URL_USER_BIND = "weicoplus://user_bind";

	private static final String URL_BOARD_CATEGORY_DIALOG = "weicoplus://board_category_dialog";

	private static final String URL_BOARD_CREATE_DIALOG = "weicoplus://board_create_dialog";

	public static final String URL_ABOUT_ACTIVITY = "weicoplus://about_activity";

	public static final String URL_SETTING = "weicoplus://setting";

	public static final String URL_FEEDBACK = "weicoplus://send_feedback";

	public static final String URL_SEARCH_LOCATION = "weicoplus://search_location";// 查询图片标签

	public static final String URL_SEARCH_FRIEND = "weicoplus://search_friend";// 查询好友

	public static final String URL_PHOTO_INFO = "weicoplus://photo_info";

	public static final String URL_LIKE_PHOTO = "weicoplus://like_photo";

	public static final String URL_ADD_DM_TIMELINE = "weicoplus://directmessage_timeline";

	public static final String URL_NOTE_SEND_CHOOSE_CAMERA = "weicoplus://send_note_choose_camera";
	public static final String URL_NOTE_SEND_CHOOSE_ALBUM = "weicoplus://send_note_choose_album";
	public static final String URL_NOTE_SEND_COMPOSE = "weicoplus://send_note_compose";

	public static final String URL_INTRO = "weicoplus://intro";

	public static final String URL_INVITE_SINA_USER = "weicoplus://invite_sina_user";

	public static final String URL_RECOMMEND_USER = "weicoplus://recommend_user";

	public static final String URL_FIlTER = "weicoplus://filter";

	private static final String URL_ALBUM = "weicoplus://album";

	private static final String URL_DETAIL_SINGLE = "weicoplus://detail_single";

	/**
	 * Minimum gap in milliseconds between two accepted activity starts; calls inside the gap are
	 * dropped, not queued.
	 */
	private static final long ACTIVITY_START_INTERVAL = 1000L;

	/**
	 * Time of the last accepted start, shared by startActivityWithUrl and
	 * startActivityForResultWithUrl; its initial value of 0 lets the first call through.
	 */
	private static long mOpenTime = 0L;

	public static String getMainPage() {
		return URL_MAIN_PAGE;
	}

	private static final String URL_MAIN_PAGE = "weicoplus://main_page";

	public static String getUrlSingleNotePath(String id) {
		return URL_DETAIL_SINGLE + "?" + UrlParamKey.KEY_NOTE_ID + "=" + id;
	}

	public static String getUrlFilterByFilterPath(String filterFilePath) {
		return URL_FIlTER + "?" + UrlParamKey.KEY_FILTER_FILE_KEY + "=" + filterFilePath;
	}

	/**
	 * The whole board travels as URL-encoded UTF-8 JSON under the board key. If encoding throws,
	 * the result comes from getUrlBoardTimeLineUrl(id, name), which uses the board_timeline host
	 * with board_id and board_name.
	 */
	public static String getUrlPublicBoardTimeLineUrl(WPBoard board) {
		String url;
		try {
			url = URL_PUBLIC_BOARD_TIME_LINE + "?" + UrlParamKey.KEY_BOARD + "="
					+ URLEncoder.encode(board.toJson(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			url = getUrlBoardTimeLineUrl(board.getBoardId(), board.getBoardName());
		}
		return url;
	}

	public static String getUrlPublicBoardTimeLineUrlById(String id) {
		return URL_PUBLIC_BOARD_TIME_LINE + "?" + UrlParamKey.KEY_BOARD_ID + "=" + id;
	}

	public static String getLoginDialog() {
		return URL_DIALOG_LOGIN;
	}

	/**
	 * Encodes the board as the public variant does; the fallback form carries only board_id and
	 * board_name, so the board key is absent from it.
	 */
	public static String getUrlBoardTimeLineUrl(WPBoard board) {
		String url;
		try {
			url = URL_BOARDS_TIME_LINE + "?" + UrlParamKey.KEY_BOARD + "="
					+ URLEncoder.encode(board.toJson(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			url = getUrlBoardTimeLineUrl(board.getBoardId(), board.getBoardName());
		}
		return url;
	}

	public static String getAlbum() {
		return URL_ALBUM;
	}

	/**
	 * lat and lon are put as floats; how they and the other values are written into the query is
	 * decided by RequestParams.convert2url.
	 */
	public static String getUrlDialogShare(String imagePath, float lat, float lon, String template) {
		RequestParams params = new RequestParams();
		params.put(UrlParamKey.KEY_IMAGE_URL, imagePath);
		params.put(UrlParamKey.KEY_LAT, lat);
		params.put(UrlParamKey.KEY_LON, lon);
		params.put(UrlParamKey.KEY_TEMPLATE, template);
		return URL_DIALOG_SHARE + "?" + params.convert2url();

	}

	public static String getUrlBoardTimeLineUrl(String boardId, String boardName) {
		RequestParams params = new RequestParams();
		params.put(UrlParamKey.KEY_BOARD_ID, boardId);
		params.put(UrlParamKey.KEY_BOARD_NAME, boardName);
		return URL_BOARDS_TIME_LINE + "?" + params.convert2url();
	}

	public static String getUrlCategoryBoardsUrl(Category category) {
		RequestParams params = new RequestParams();
		params.put(UrlParamKey.KEY_CATEGORY, category.toJson());
		return URL_CATEGORY_BOARDS + "?" + params.convert2url();
	}

	public static String getUserLogin() {
		return URL_USER_LOGIN;
	}

	public static String getUserBind() {
		return URL_USER_BIND;
	}

	public static String getUrlCategoryBoardsUrl(String categoryId) {
		RequestParams params = new RequestParams();
		params.put(UrlParamKey.KEY_CATEGORY_ID, categoryId);
		return URL_CATEGORY_BOARDS + "?" + params.convert2url();
	}

	/**
	 * Without a user id, the bare address is returned and type is dropped; otherwise user_id and
	 * user_type are both added.
	 */
	public static String getUserListUrl(int type, String userId) {
		String url = URL_USER_LIST;
		if (!StringUtil.isEmpty(userId)) {
			RequestParams params = new RequestParams();
			params.put(UrlParamKey.KEY_USER_ID, userId);
			params.put(UrlParamKey.KEY_USER_TYPE, type);
			url = url + "?" + params.convert2url();
		}
		return url;
	}

	public static String getUserSubscribes(String userId) {
		RequestParams params = new RequestParams();
		params.put(UrlParamKey.KEY_USER_ID, userId);
		return URL_USER_SUBSCRIBES + "?" + params.convert2url();
	}

	public static String getNoteSendChooseCamera() {
		return URL_NOTE_SEND_CHOOSE_CAMERA;
	}

	public static String getNoteSendChooseAlbum() {
		return URL_NOTE_SEND_CHOOSE_ALBUM;
	}

	public static String getUrlTopicActivity() {
		return URL_TOPIC_ACTIVITY;
	}

	public static String getIntroActivity() {
		return URL_INTRO;
	}

	public static String getInviteSinaUserActivity() {
		return URL_INVITE_SINA_USER;
	}

	public static String getRecommendUserActivity() {
		return URL_RECOMMEND_USER;
	}

	/**
	 * The note is serialised with JsonUtil and sent together with the local image path.
	 */
	public static String getSendNoteCompose(WPNote note, String path) {
		RequestParams params = new RequestParams();
		params.add(UrlParamKey.KEY_NOTE, JsonUtil.getInstance().toJson(note));
		params.add(UrlParamKey.KEY_IMAGE_PATH, path);
		return URL_NOTE_SEND_COMPOSE + "?" + params.convert2url();
	}

	public static String getLikePhoto() {
		return URL_LIKE_PHOTO;
	}

	/**
	 * Keys here are literals; user_name and following equal UrlParamKey.KEY_USER_NAME and
	 * KEY_FOLLOWING, while from_id and to_id have no constant.
	 */
	public static String getChatTimeLine(String fromId, String toId, String userName,
			boolean following) {
		RequestParams params = new RequestParams();
		params.add("from_id", fromId);
		params.add("to_id", toId);
		params.add("user_name", userName);
		params.add("following", following);
		return URL_ADD_DM_TIMELINE + "?" + params.convert2url();
	}

	public static String getSendNoteCompose() {
		return URL_NOTE_SEND_COMPOSE;
	}

	/**
	 * The literal friend_name here, and location_id below, equal KEY_FRIEND_NAME and
	 * KEY_LOCATION_ID.
	 */
	public static String getSearchFriend(String args) {
		RequestParams params = new RequestParams();
		params.add("friend_name", args);
		return URL_SEARCH_FRIEND + "?" + params.convert2url();
	}

	public static String getSearchLocation(String args) {
		RequestParams params = new RequestParams();
		params.add("location_id", args);
		return URL_SEARCH_LOCATION + "?" + params.convert2url();
	}

	public static String getAboutActivityUrl() {
		return URL_ABOUT_ACTIVITY;
	}

	public static String getSearchUrl() {
		return URL_SEARCH;
	}

	public static String getRegisterUrl() {
		return URL_REGISTER;
	}

	/**
	 * The page to show rides in the url parameter of the internal web view address.
	 */
	public static String getWebviewUrl(String url) {
		RequestParams params = new RequestParams();
		params.add("url", url);
		return URL_WEB_URL + "?" + params.convert2url();

	}

	public static String getSearchChatUser() {
		return URL_SEARCH_CHAT_USER;
	}

	public static String getLoginUrl() {
		return URL_LOGIN;
	}

	public static String getSettingUrl() {
		return URL_SETTING;
	}

	public static String getFeedback() {
		return URL_FEEDBACK;
	}

	/**
	 * All four values go in as strings under image_url, note_id, create_time and author_name.
	 */
	public static String getImageInfoUrl(String imagePath, String id, String createTime,
			String name) {
		RequestParams params = new RequestParams();
		params.add(UrlParamKey.KEY_IMAGE_URL, imagePath);
		params.add(UrlParamKey.KEY_NOTE_ID, id);
		params.add(UrlParamKey.KEY_CREATE_TIME, createTime);
		params.add(UrlParamKey.KEY_AUTHOR_NAME, name);
		return URL_PHOTO_INFO + "?" + params.convert2url();
	}

	/**
	 * Both ids must be non-empty for any parameter to be added; if either is missing, the bare
	 * user_list address comes back and type is lost.
	 */
	public static String getUserListUrl(int type, String userId, String noteId) {
		String url = URL_USER_LIST;
		if (!StringUtil.isEmpty(userId) && !StringUtil.isEmpty(noteId)) {
			RequestParams params = new RequestParams();
			params.put(UrlParamKey.KEY_USER_ID, userId);
			params.put(UrlParamKey.KEY_NOTE_ID, noteId);
			params.put(UrlParamKey.KEY_USER_TYPE, type);
			url = url + "?" + params.convert2url();
		}
		return url;
	}

	public static String getUserBoardsUrl() {
		return URL_USER_BOARDS;
	}

	public static String getUserBoardsUrl(String noteID) {
		RequestParams params = new RequestParams();
		params.put(UrlParamKey.KEY_NOTE_ID, noteID);
		return URL_USER_BOARDS + "?" + params.convert2url();
	}

	public static String getCmtLikesUrl(String noteID) {
		RequestParams params = new RequestParams();
		params.put(UrlParamKey.KEY_NOTE_ID, noteID);
		return URL_CMT_LIKES + "?" + params.convert2url();
	}

	/**
	 * Defaults to showing the keyboard, which is sent as flag "1".
	 */
	public static String getCmtLikesUrl(WPNote note) {
		return getCmtLikesUrl(note, true);
	}

	/**
	 * The boolean is carried as "1" or "0" in the flag parameter, next to the note's JSON.
	 */
	public static String getCmtLikesUrl(WPNote note, boolean showKeyboard) {
		RequestParams params = new RequestParams();
		params.put(UrlParamKey.KEY_NOTE, note.toJson());
		params.put(UrlParamKey.KEY_FLAG, showKeyboard ? "1" : "0");
		return URL_CMT_LIKES + "?" + params.convert2url();
	}

	public static String getProfileUrlWithUser(WPUser user) {
		RequestParams params = new RequestParams();
		params.put(UrlParamKey.KEY_USER, user.toJson());
		return URL_USER_PROFILE + "?" + params.convert2url();
	}

	public static String getProfileUrl(long userId) {
		return getProfileUrl(String.valueOf(userId), null);
	}

	public static String getProfileUrlWithId(String userId) {
		return getProfileUrl(userId, null);
	}

	public static String getProfileUrlWithName(String userName) {
		return getProfileUrl(null, userName);
	}

	/**
	 * userId priority more than userName
	 */
	public static String getProfileUrl(String userId, String userName) {
		if (!StringUtil.isEmpty(userId)) {
			return URL_USER_PROFILE + "?" + UrlParamKey.KEY_USER_ID + "=" + userId;
		} else if (!StringUtil.isEmpty(userName)) {
			return URL_USER_PROFILE + "?" + UrlParamKey.KEY_USER_NAME + "=" + userName;
		}
		return URL_USER_PROFILE;
	}

	public static String getNoteDetailUrl(String noteId) {
		return URL_NOTE_DETAIL + "?" + UrlParamKey.KEY_NOTE_ID + "=" + noteId;
	}

	public static String getAddFriendslUrl() {
		return URL_ADD_FRIENDS;
	}

	public static String getProfileDetaillUrl() {
		return URL_PROFILE_DETAIL;
	}

	/**
	 * Topic and tag addresses use the same tag_id and tag_name keys and differ only in host.
	 */
	public static String getTopicNotesUrl(String id, String name) {
		RequestParams params = new RequestParams();
		params.add(UrlParamKey.KEY_TAG_ID, id);
		params.add(UrlParamKey.KEY_TAG_NAME, name);
		return URL_TOPIC_NOTES + "?" + params.convert2url();

	}

	public static String getTagNotesUrl(String id, String name) {
		RequestParams params = new RequestParams();
		params.add(UrlParamKey.KEY_TAG_ID, id);
		params.add(UrlParamKey.KEY_TAG_NAME, name);
		return URL_TAG_NOTES + "?" + params.convert2url();

	}

	/**
	 * Same as the two-argument form, plus tag_type as a third parameter.
	 */
	public static String getTagNotesUrl(String tagId, String tagName, String tagType) {
		RequestParams params = new RequestParams();
		params.add(UrlParamKey.KEY_TAG_ID, tagId);
		params.add(UrlParamKey.KEY_TAG_NAME, tagName);
		params.add(UrlParamKey.KEY_TAG_TYPE, tagType);
		return URL_TAG_NOTES + "?" + params.convert2url();
	}

	/**
	 * Starts with no bundle attached.
	 */
	public static void startActivityWithUrl(String activityUrl, Transaction transaction) {
		startActivityWithUrl(activityUrl, null, transaction);
	}

	/**
	 * Starts with no bundle and the PUSH_IN transition.
	 */
	public static void startActivityWithUrl(String activityUrl) {
		startActivityWithUrl(activityUrl, null, Transaction.PUSH_IN);
	}

	/**
	 * The login check runs before the debounce check, so a call that is redirected to the login
	 * dialog still uses up the one-second window.
	 */
	public static void startActivityWithUrl(String activityPaht, Bundle bundle,
			Transaction transaction) {
		LogUtil.d("activityPaht" + activityPaht);

		//login
		if (AccountStore.getInstance().getCurrentAccount(WApplication.getContext()) == null) {
			// only these pages may open without a logged-in account
			if (!activityPaht.contains(ActivityUrlMap.URL_BOARDS_TIME_LINE)
					&& !activityPaht.contains(ActivityUrlMap.URL_DIALOG_LOGIN)
					&& !activityPaht.contains(ActivityUrlMap.URL_LOGIN)) {
				activityPaht = ActivityUrlMap.URL_DIALOG_LOGIN;
				transaction = Transaction.PRESENT_UP;
			}
		}

		long time = System.currentTimeMillis();
		// Example: after a start accepted at 5000 ms, a call at 5600 ms gives 600 < 1000, so it
		// returns without starting anything and without reporting that it did not.
		if (time - mOpenTime >= ACTIVITY_START_INTERVAL) {
			mOpenTime = time;
			Uri uri = Uri.parse(activityPaht);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			if (bundle != null) {
				intent.putExtras(bundle);
			}
			// The system resolves the target from the URI through the ACTION_VIEW intent; the
			// transition is applied to whatever getTopActivity returns right after the start call.
			ActivityUtil.getTopActivity().startActivity(intent);
			TransactionUtil.doAnimationWith(ActivityUtil.getTopActivity(), transaction);
		}
	}

	/**
	 * Unlike startActivityWithUrl, this has no login redirect, but it shares the same timestamp,
	 * so it can block, or be blocked by, a normal start within the same second.
	 */
	public static void startActivityForResultWithUrl(String activityUrl, int requestCode,
			Bundle bundle, Transaction transaction) {
		String activityPaht = activityUrl;
		LogUtil.d("activityPaht" + activityPaht);
		long time = System.currentTimeMillis();
		if (time - mOpenTime >= ACTIVITY_START_INTERVAL) {
			mOpenTime = time;
			Uri uri = Uri.parse(activityPaht);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			if (bundle != null) {
				intent.putExtras(bundle);
			}
			ActivityUtil.getTopActivity().startActivityForResult(intent, requestCode);
			TransactionUtil.doAnimationWith(ActivityUtil.getTopActivity(), transaction);
		}
	}

	/**
	 * For starts made elsewhere: applies only the transition, to the current top activity.
	 */
	public static void doAnimationAfterStartActivity(Transaction transaction) {
		TransactionUtil.doAnimationWith(ActivityUtil.getTopActivity(), transaction);
	}

	public static String getAlbumDetail() {
		return URL_ALBUM_DETAIL;
	}

	public static String getBoardCategorysDialog(String boardId, String boardName) {
		RequestParams params = new RequestParams();
		params.put(UrlParamKey.KEY_BOARD_ID, boardId);
		params.put(UrlParamKey.KEY_BOARD_NAME, boardName);
		return URL_BOARD_CATEGORY_DIALOG + "?" + params.convert2url();
	}

	/**
	 * The board is serialised with JsonUtil under the board key.
	 */
	public static String getBoardCreateDialog(WPBoard board) {
		RequestParams params = new RequestParams();
		params.put(UrlParamKey.KEY_BOARD, JsonUtil.getInstance().toJson(board));
		return URL_BOARD_CREATE_DIALOG + "?" + params.convert2url();
	}

	private static final String URL_ALBUM_DETAIL = "weicoplus://album_detail";

	/**
	 * Query parameter names used by the builders above; this inner class holds only these
	 * constants.
	 */
	public class UrlParamKey {

		public static final String KEY_FLAG = "flag";
		public static final String KEY_NOTE = "note";
		public static final String KEY_USER = "user";
		public static final String KEY_USER_NAME = "user_name";
		public static final String KEY_USER_ID = "user_id";
		public static final String KEY_USER_TYPE = "user_type";
		public static final String KEY_BOARD_ID = "board_id";
		public static final String KEY_BOARD = "board";
		public static final String KEY_BOARD_NAME = "board_name";
		public static final String KEY_NOTE_ID = "note_id";
		public static final String KEY_CATEGORY_ID = "category_id";
		public static final String KEY_CATEGORY = "category";
		public static final String KEY_CREATE_TIME = "create_time";
		public static final String KEY_AUTHOR_NAME = "author_name";
		public static final String KEY_FILTER_FILE_KEY = "file_path";
		public static final String KEY_IMAGE_PATH = "image_path";
		public static final String KEY_IMAGE_URL = "image_url";
		public static final String KEY_TAG_ID = "tag_id";
		public static final String KEY_TAG_NAME = "tag_name";
		public static final String KEY_TAG_TYPE = "tag_type";
		public static final String KEY_LAT = "latitude";
		public static final String KEY_LON = "longitude";
		public static final String KEY_FRIEND_NAME = "friend_name";
		public static final String KEY_LOCATION_ID = "location_id";
		public static final String KEY_FOLLOWING = "following";
		public static final String KEY_URL = "url";
		public static final String KEY_TEMPLATE = "template";
	}

}
