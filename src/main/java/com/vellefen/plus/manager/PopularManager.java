/*
 * Forwards popular-list and recommended-topic requests for the current user to
 * HttpVellefenPlusService, holding no state beyond its singleton instance.
 */
package com.vellefen.plus.manager;

import com.vellefen.plus.HttpVellefenPlusService;
import com.vellefen.plus.StaticCache;
import com.vellefen.plus.net.ResponseWrapper;

public class PopularManager {

	private static PopularManager instance = new PopularManager();
	
	/**
	 * The field is set at class load, so the null branch only rebuilds the instance if the field
	 * is cleared.
	 */
	public static PopularManager getInstance(){
		if(instance == null)
			instance = new PopularManager();
		return instance;
	}
	
	private PopularManager(){
		
	}
	/**
	 * 浏览热门列表
	 * */
	public void getPopularList(int count, String max_id, ResponseWrapper response){
		// The service takes count last, after the fixed "0" and max_id.
		HttpVellefenPlusService.getInstance().getPopulars(StaticCache.currentUserId, "0",
				max_id, count, response);
	}
	/**
	 * 获取推荐的话题列表
	 */
	public void getRecommendTopicList(int count, String max_id, ResponseWrapper response){
		HttpVellefenPlusService.getInstance().getRecommendTopicList(StaticCache.currentUserId, count, "", max_id, response);
	}
}
