/*
 * Routes note operations for the signed-in user to HttpVellefenPlusService, and reads or clears
 * cached note rows in the local database. The single instance is built once in a static block and
 * mapped to the Note table through DBManagerImpl, whose dao and query helpers back the two local
 * methods. Most remote calls read StaticCache.currentUserId at call time, so that id must be set
 * first. Remote results arrive only through the ResponseWrapper passed in; none of the remote
 * methods returns data.
 */
package com.vellefen.plus.manager;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.vellefen.plus.HttpVellefenPlusService;
import com.vellefen.plus.StaticCache;
import com.vellefen.plus.model.Note;
import com.vellefen.plus.net.ResponseWrapper;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * 微博的一些操作,本地缓存的一些信息
 * 
 */
@SuppressLint("DefaultLocale")
public class NoteManager extends DBManagerImpl {

	/**
	 * Sole instance, created eagerly when the class loads; getInstance only returns it and never
	 * builds another.
	 */
	private static NoteManager instance;
	static {
		instance = new NoteManager(Note.class);
	}

	/**
	 * 该构造函数，必须存在，用来初始化本地类和数据表的映射
	 * 
	 * @param clazz
	 */
	private NoteManager(Class<Note> clazz) {
		// Passing Note.class lets the base class bind its dao and query helpers to the note table.
		super(clazz);
	}

	public static NoteManager getInstance() {
		return instance;
	}

	/**
	 * 微Plus照片上传
	 * 
	 * @param exif
	 *            照片的exif信息
	 */
	public void uploadNote(String filePath, String exif, int filter_id, ResponseWrapper response) {
		HttpVellefenPlusService.getInstance().noteUpload(filePath, StaticCache.currentUserId, exif, response);
	}

	/**
	 * 上传位置信息
	 * */
	public void uploadLocation(double lat, double lon, String name,
			int type, String desc, String address, String city,
			String country, ResponseWrapper response) {
		HttpVellefenPlusService.getInstance().uploadLocation(StaticCache.currentUserId,
				lat, lon, name, type, desc, address,
				city, country, response);

	}

	/**
	 * 创建一条微Plus
	 */
	public void createNote(String note_id, String description, double latitude, double longitude,
			String location_desc, String location_id, String with_list, int location_visiable,
			JSONArray tag_ids, JSONArray extend_tags, ResponseWrapper response) {
		HttpVellefenPlusService.getInstance().noteCreate(StaticCache.currentUserId, note_id,
				description, latitude, longitude, location_desc, location_id, with_list,
				location_visiable, tag_ids, extend_tags, response);

	}

	/**
	 * 获取一条微Plus
	 * 
	 * @param noteId
	 * @param response
	 */
	public void getOneNote(String noteId, ResponseWrapper response) {
		HttpVellefenPlusService.getInstance().noteGet(StaticCache.currentUserId, noteId, response);

	}

	/**
	 * Passes every argument through in the order received and adds no current-user id, so the
	 * caller must supply user_id.
	 */
	public void getNoteWithList(String note_id, String user_id, String from_id, int count,
			String since_id, String max_id, ResponseWrapper response) {
		HttpVellefenPlusService.getInstance().noteWithList(note_id, user_id, from_id, count, since_id,
				max_id, response);
	}

	/**
	 * Same pass-through as getNoteWithList, sent as the like-list request instead.
	 */
	public void getNoteLikeList(String note_id, String user_id, String from_id, int count,
			String since_id, String max_id, ResponseWrapper response) {
		HttpVellefenPlusService.getInstance().noteLikeList(note_id, user_id, from_id, count, since_id,
				max_id, response);
	}

	/**
	 * 删除一个微Plus
	 * 
	 * @param noteId
	 * @param response
	 */
	public void deleteNote(String noteId, ResponseWrapper response) {
		// The service takes the note id before the user id here, the reverse of the order noteGet
		// uses.
		HttpVellefenPlusService.getInstance().noteDelete(noteId, StaticCache.currentUserId,
				response);
	}

	/**
	 * The reporting user id comes from the caller rather than StaticCache, and it is passed after
	 * note_id.
	 */
	public void spamNote(String userId, String note_id, int spamType, ResponseWrapper response) {
		HttpVellefenPlusService.getInstance().noteSpam(note_id, userId, spamType, response);
	}

	/**
	 * 喜欢一条微博
	 * 
	 * @param noteId
	 * @param response
	 */
	public void likeOneNote(String noteId, String operation, ResponseWrapper response) {
		HttpVellefenPlusService.getInstance().noteLike(noteId, StaticCache.currentUserId,
				operation, response);
	}

	/**
	 * 获取一个微Plus的相关时间线
	 * 
	 * @param noteId
	 * @param response
	 */
	public void getNoteNearby(String noteId, ResponseWrapper response) {
		HttpVellefenPlusService.getInstance().noteNearby(noteId, response);
	}

	/**
	 * 获取用户的微Plus时光轴
	 * 
	 * @param count
	 * @param max_id
	 * @param response
	 */
	public void getUserNotes(String userId, int count, String max_id, ResponseWrapper response) {
		// An empty or null userId makes this a no-op: no request is sent and response is never
		// called back.
		if (!TextUtils.isEmpty(userId)) {
			// The fixed "0" fills the argument before max_id, so only max_id changes from page to
			// page.
			HttpVellefenPlusService.getInstance().noteUserTimeLine(userId,
					StaticCache.currentUserId, count, "0", max_id, response);
		}

	}

	/**
	 * 获取附近的微Plus
	 * 
	 * @param count
	 * @param max_id
	 * @param response
	 */
	public void getNearbyNotes(double latitude, double longitude, int count, String max_id,
			ResponseWrapper response) {
		HttpVellefenPlusService.getInstance().noteLocationTimeLine(StaticCache.currentUserId,
				latitude, longitude, count, "0", max_id, response);

	}

	/**
	 * 获取喜欢的照片
	 * 
	 * @param count
	 * @param max_id
	 * @param response
	 */
	public void getILikePhotos(int count, String max_id, ResponseWrapper response) {
		// This timeline passes an empty string in the slot where the other timelines pass "0".
		HttpVellefenPlusService.getInstance().noteLikeTimeLine(StaticCache.currentUserId, count,
				"", max_id, response);

	}

	public void getMentionMePhotos(int count, String max_id, ResponseWrapper response) {
		HttpVellefenPlusService.getInstance().noteMentionTimeLine(StaticCache.currentUserId,
				count, "0", max_id, response);
	}

	/**
	 * 获取好友圈数据的时间线
	 * 
	 * @param count
	 * @param max_id
	 * @param response
	 */
	public void getFriendsTimeline(int count, int type, String max_id, ResponseWrapper response) {
		HttpVellefenPlusService.getInstance().noteFriendTimeLine(StaticCache.currentUserId,
				type, count, "0", max_id, response);

	}


	/**
	 * Deletes the current user's cached rows of the given type, taking the table name from the
	 * lowercased simple class name, so Note maps to table note. Returns true only when at least
	 * one row was removed; a SQLException is printed and gives false. Example: type "2" with three
	 * matching rows returns true, and with none it returns false.
	 */
	public boolean clearByType(Class<?> clazz, String type) {
		boolean result = false;
		String clearsql = "delete from " + clazz.getSimpleName().toLowerCase() + " where type=?"
				+ " and currentUserId=?";
		// 删除旧的记录
		try {
			// Both values are bound parameters, so only the table name is concatenated into the
			// SQL text.
			int i = dao.executeRaw(clearsql, String.valueOf(type),
					String.valueOf(StaticCache.currentUserId));
			result = i > 0 ? true : false;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 获取图片的exif信息
	 * */
	public void getExifInformation(String note_id, ResponseWrapper response) {
		HttpVellefenPlusService.getInstance().getExifInformation(note_id, response);
	}

	/**
	 * Matches both note_id and the current user, so a note cached under another account is not
	 * returned. The cast relies on the base query giving Note objects for this manager.
	 */
	public Note queryByNoteLd(String noteId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("note_id", noteId);
		params.put("currentUserId", StaticCache.currentUserId);
		return (Note) this.queryByFieldsFirst(params);
	}

}
