/*
 * Fetches a user's Sina Weibo timeline and profile through HttpVellefenPlusService, and caches
 * mentioned Sina users in the local SinaUser table. Cache rows are tagged with type 9 and scoped
 * to StaticCache.currentUserId. insertOrUpdateMentionCache writes them, and
 * queryMentionCacheByTime reads them back newest first.
 */
package com.vellefen.plus.manager;

import com.j256.ormlite.stmt.QueryBuilder;
import com.vellefen.plus.HttpVellefenPlusService;
import com.vellefen.plus.StaticCache;
import com.vellefen.plus.model.SinaUser;
import com.vellefen.plus.net.ResponseWrapper;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

public class SinaWeiboManager extends DBManagerImpl {

	public static SinaWeiboManager instance = new SinaWeiboManager(SinaUser.class);

	private SinaWeiboManager() {

	}

	/**
	 * 该构造函数，必须存在，用来初始化本地类和数据表的映射
	 * 
	 * @param clazz of SinaUser instance
	 */
	private SinaWeiboManager(Class<SinaUser> clazz) {
		super(clazz);
	}

	public static SinaWeiboManager getInstance() {
		if (instance == null)
			instance = new SinaWeiboManager(SinaUser.class);
		return instance;
	}

	/**
	 * 获取用户新浪微博时间线
	 */
	public void getUserTimeline(String userid, String access_token, String max_id, int count,
			ResponseWrapper response) {
		HttpVellefenPlusService.getInstance().sinaUserTimeline(userid, access_token, max_id, count,
				response);
	}

	/**
	 * 获取到新浪微博新浪的用户信息
	 * 
	 * @param sina_id
	 * @param response
	 */
	public void getUserInformation(String sina_id, String access_token, ResponseWrapper response) {
		// The service takes the access token before the Sina id, the reverse of this method's
		// parameters.
		HttpVellefenPlusService.getInstance().sinaUserShow(access_token, sina_id, response);
	}



	/**
	 * orderBy with false sorts time descending, so the most recent mention comes first. A
	 * SQLException is printed and null is returned instead of a list.
	 */
	public List<SinaUser> queryMentionCacheByTime() {
			List<SinaUser> list = null;
			QueryBuilder<SinaUser, Integer> qb = dao.queryBuilder();
			try {
				qb.where().eq("type", 9).and()
						.eq("currentUserId", StaticCache.currentUserId);
				qb.orderBy("time", false);
				list = dao.query(qb.prepare());
			} catch (SQLException e) {
				e.printStackTrace();
			}
			return list;

	}

	public void insertOrUpdateMentionCache(SinaUser noteDM) {
		// 缓存到数据库中@新建朋友缓存
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("currentUserId", StaticCache.currentUserId);
		map.put("type", 9); // 9代表@新建朋友缓存
		map.put("id", noteDM.getId());
		List<SinaUser> list = this.queryByFields(map);
		// A row matches on user, type 9 and id together. With no match the object is inserted as
		// given; otherwise the first match gets name, avatar and time copied over, type reset to
		// 9, and is updated.
		if (list == null || list.size() <= 0) {  // insert new
			this.insert(noteDM);
		} else {     //update
			SinaUser sinaUser = list.get(0);
			sinaUser.setName(noteDM.getName());
			sinaUser.setAvatarUrl(noteDM.getAvatarUrl());
			sinaUser.setType(9);
			sinaUser.setTime(noteDM.getTime());
			this.update(sinaUser);
		}
	}

}
