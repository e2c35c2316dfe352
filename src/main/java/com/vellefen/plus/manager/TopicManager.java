/*
 * Sends topic list, topic timeline and topic people requests to HttpVellefenPlusService, and keeps
 * a local cache of Topic rows. setPartyCache replaces the whole cached table with a new list,
 * getPartyCache returns every cached row, and getSimplePartyCache picks one by topicName. These
 * cached rows are not filtered by the current user.
 */
package com.vellefen.plus.manager;

import com.vellefen.plus.HttpVellefenPlusService;
import com.vellefen.plus.StaticCache;
import com.vellefen.plus.model.Topic;
import com.vellefen.plus.net.ResponseWrapper;

import java.util.List;

public class TopicManager extends DBManagerImpl{

	private static TopicManager instance;
	static{
		instance = new TopicManager(Topic.class);
	}
	
	private TopicManager(Class<Topic> clazz) {
		super(clazz);
	}
	
	public static TopicManager getInstance(){
		if(instance == null)
			instance = new TopicManager(Topic.class);
		return instance;
	}
	
	/**
	 * 获取话题列表
	 * */
	public void getTopicList(int count, String since_id, String max_id, ResponseWrapper response){
		// Topic listing sends no user id; since_id and max_id pass through as given.
		HttpVellefenPlusService.getInstance().topicList(count, since_id, max_id, response);
	}
	
	/**
	 * 获取一个话题对应的微Plus热门流
	 * */
	public void getTopicHotTimeline(String topic_id, int topic, int count, String max_id,
			ResponseWrapper response){
		HttpVellefenPlusService.getInstance().noteTopicTimeLine(StaticCache.currentUserId, 
				topic_id, topic, count, "0", max_id, response);
	}
	
	/**
	 * 获取一个话题下的热门人物
	 * */
	public void getTopicHotUser(String topic_id, int count, int horizontal_count, ResponseWrapper response){
		HttpVellefenPlusService.getInstance().topicHotPeople(StaticCache.currentUserId,
				topic_id, count, horizontal_count, response);
	}
	
	/**
	 * 获取一个话题下的所有的相关人物
	 * */
	public void getTopicUser(String topic_id, int count, String max_id, ResponseWrapper response){
		// The service takes the fixed "0" and max_id before count.
		HttpVellefenPlusService.getInstance().topicPeople(StaticCache.currentUserId, 
				topic_id, "0", max_id, count, response);
	}
	
	
	/**
	 * 获取热门微Plus的时间线
	 * */
	public void getHotNotes(int count, String since_id, String max_id, ResponseWrapper response){
		HttpVellefenPlusService.getInstance().noteHotTimeLine(StaticCache.currentUserId, count, since_id, max_id, response);
	}
	
	
	/**
	 * 清空本地缓存后重新写入话题
	 * @param parties
	 */
	public void setPartyCache(List<Topic> parties){
		// The table is emptied before the insert, so afterwards the cache holds exactly the given
		// list. A null list throws at size() after the table has already been cleared.
		clearTable(clazz);
		for(int i = 0; i < parties.size(); i++){
		}
		insert(parties);
	}
	/**
	 * 获取缓存的全部话题
	 * @return
	 */
	public List<Topic> getPartyCache(){
		// The unchecked cast relies on queryAll returning rows of this manager's Topic class.
		List<Topic> parties = (List<Topic>) queryAll();
		for(int i = 0; i < parties.size(); i++){
		}
		return parties;
	}
	
	/**
	 * 获取缓存的Party
	 * @param name
	 * @return
	 */
	public Topic getSimplePartyCache(String name){
		// When several topics share a name only the first one returned is used; no match gives
		// null.
		List<Topic> parties = queryByField("topicName", name);
		if(parties != null && parties.size() > 0){
			return parties.get(0);
		}
		return null;
	}
}
