/*
 * Sends note, friend and user searches for the current user to HttpVellefenPlusService. Each
 * method makes a single call whose results go to the supplied ResponseWrapper.
 */
package com.vellefen.plus.manager;

import com.vellefen.plus.HttpVellefenPlusService;
import com.vellefen.plus.StaticCache;
import com.vellefen.plus.net.ResponseWrapper;

public class SearchManager {

	private static SearchManager instance = new SearchManager();
	
	/**
	 * The field initializer already creates the instance, so this branch only runs if the field
	 * has been cleared.
	 */
	public static SearchManager getInstance(){
		if(instance == null){
			instance = new SearchManager();
		}
		return instance;
	}
	
	private SearchManager() {
		
	}
	
	/**
	 * 
	 * 通过标签搜索微Plus
	 */
	public void searchNoteThroughTag(String since_id, String max_id, String tag, int  count,ResponseWrapper response){
		// The service expects the paging ids and count before the tag, so the arguments are
		// reordered here.
		HttpVellefenPlusService.getInstance().noteTagTimeline(StaticCache.currentUserId, since_id, max_id, count, tag, response);
	}
	
	/**
	 * 通过关键字搜索微Plus
	 * @param tag
	 * @param response
	 */
	public void searchNoteThroughKeyword(String tag, ResponseWrapper response){
		HttpVellefenPlusService.getInstance().searchNote(StaticCache.currentUserId, tag, response);
	}
	
	/**
	 * 通过关键字来搜索好友
	 * */
	public void searchFriendThroughKeyword(String tag, int count, ResponseWrapper response){
		HttpVellefenPlusService.getInstance().searchFriend(StaticCache.currentUserId, tag, count, response);
	}
	
	/**
	 * 通过关键字来搜索用户
	 * */
	public void searchUserThroughKeyword(String search_type, String query, int count, ResponseWrapper response){
		HttpVellefenPlusService.getInstance().searchUser(StaticCache.currentUserId, search_type, query, count, response);
	}
	
	/**
	 * Takes query before search_type, the reverse of searchUserThroughKeyword, and passes them on
	 * in that same order.
	 */
	public void searchUserThroughName(String query, String search_type, ResponseWrapper response) {
		HttpVellefenPlusService.getInstance().searchUserThroughName(StaticCache.currentUserId, query, search_type, response);
	}
}
