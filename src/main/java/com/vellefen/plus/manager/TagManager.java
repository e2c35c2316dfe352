/*
 * Passes tag creation, tag search, tag membership and tag timeline requests to
 * HttpVellefenPlusService, most of them on behalf of StaticCache.currentUserId. It keeps no local
 * data. The instance is created on the first getInstance call, and each result is delivered only
 * to the ResponseWrapper given.
 */
package com.vellefen.plus.manager;

import com.vellefen.plus.HttpVellefenPlusService;
import com.vellefen.plus.StaticCache;
import com.vellefen.plus.net.ResponseWrapper;

public class TagManager {

	public static TagManager instance;
	/**
	 * The instance is built on the first call and reused afterwards; the field is public, so other
	 * code can read or replace it directly.
	 */
	public static TagManager getInstance() {
		if (instance == null) {
			instance = new TagManager();
		}
		return instance;
	}
	
	/**
	 * 创建一个标签
	 * @param name
	 * @param response
	 */
	public void createTag(String name, ResponseWrapper response){
		
		// Unlike the other requests here, tag creation sends no user id.
		HttpVellefenPlusService.getInstance().createTag(name, response);
	}

	
	
	/**
	 * 根据关键字查找标签
	 * @param keyword
	 * @param response
	 */
	public void searchTag(String keyword, ResponseWrapper response){
		
		HttpVellefenPlusService.getInstance().searchTag(StaticCache.currentUserId, keyword, response);
	}
	
	/**
	 * 获取某一用户的最新标签
	 * @param userId
	 * @param response
	 */
	public void getRecentTags(String userId, ResponseWrapper response){
		
		// Uses the given userId as the subject and sends no current-user id.
		HttpVellefenPlusService.getInstance().searchUserRecentTag(userId, response);
	}
	
	
	/**
	 * 获得某一标签的加入人
	 * @param tag_name
	 * @param tag_id
	 * @param page
	 * @param count
	 * @param response
	 */
	public void getTagUserList(String tag_name, String tag_id, int page, int count, ResponseWrapper response){
		
		// The service takes count before page, so the two ints are swapped relative to this
		// method's parameters.
		HttpVellefenPlusService.getInstance().getTagUsers(StaticCache.currentUserId, tag_name, tag_id, count, page, response);
	}
	
	
	/**
	 * 获取某用户的加入的标签
	 * @param userId
	 * @param count
	 * @param max_id
	 * @param horizontal_count
	 * @param response
	 */
	public void getUserTagList(String userId, int count, String max_id, int horizontal_count, ResponseWrapper response){
		
		// The fixed "0" precedes max_id, as in the other timeline calls, and horizontal_count is
		// passed last.
		HttpVellefenPlusService.getInstance().getUserTagList(StaticCache.currentUserId, userId, count, "0", max_id, horizontal_count, response);
	}
	
	/**
	 * 获取用户在某一标签下的微Plus流
	 * @param userId
	 * @param tagId
	 * @param count
	 * @param max_id
	 * @param response
	 */
	public void getUserTagTimeline(String userId, String tagId, int count, String max_id, ResponseWrapper response){
		
		HttpVellefenPlusService.getInstance().getUserTagTimeline(StaticCache.currentUserId, userId, tagId, count, "0", max_id, response);
	}
	
	
	public void getTagTimeline(String tagId, String tagName, int count, String max_id, ResponseWrapper response){
		
		HttpVellefenPlusService.getInstance().getTagTimeline(StaticCache.currentUserId, tagId, tagName, count, "0", max_id, response);
	}
	
	public void exploreTags(int tag_count, int note_count, ResponseWrapper response){
		// tag_count and note_count go through unchanged after the current user id.
		HttpVellefenPlusService.getInstance().exploreTags(StaticCache.currentUserId, tag_count, note_count, response);
	}
	
	/**
	 * 为微Plus添加标签
	 * */
	public void addTagForNote(String userId, String noteId, String[] tag_ids, ResponseWrapper response){
		HttpVellefenPlusService.getInstance().addTagForNote(StaticCache.currentUserId, noteId, tag_ids, response);
	}
	
	/*** 
	 * 为tag删除微Plus
	 */
	public void tagDeleteNote(String userId, String noteId, String tag_id, ResponseWrapper response){
	
		HttpVellefenPlusService.getInstance().deleteNoteFromTag(StaticCache.currentUserId, noteId, tag_id, response);
	}
}
