/*
 * Holds one eagerly created manager bound to VideoCache, so database access for that model goes
 * through the inherited DBManagerImpl methods.
 */
package com.vellefen.plus.manager;

import com.vellefen.plus.model.VideoCache;

/**
 * 视频缓存管理器
 *
 */
public class VideoCacheManager extends DBManagerImpl{

	private static VideoCacheManager instance = new VideoCacheManager(VideoCache.class);
	
	private VideoCacheManager(Class<VideoCache> clazz) {
		super(clazz);
	}
	
	public static VideoCacheManager getInstance(){
		return instance;
	}
	
	
	
	
	

}
