/*
 * Database-mapped topic record for ORMLite's "topic" table, built either from a server JSON object
 * or by ORMLite through the no-argument constructor. The JSON constructor reads init_time, tag,
 * cover_url and topic_id with optString, so missing keys become empty strings. topicHotUsers has
 * no column and is set only through its setter.
 */
package com.vellefen.plus.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 话题的类
 */
@DatabaseTable(tableName="topic")
public class Topic implements Serializable{

	private static final long serialVersionUID = -1135448276472956839L;

	/**
	 * Row key generated by the database on insert; the JSON constructor leaves it at 0.
	 */
	@DatabaseField(generatedId = true)
	private int  id;
	//话题初始化时间
	@DatabaseField(defaultValue="")
	private String initTime;
	//话题名称
	@DatabaseField(defaultValue="")
	private String topicName;
	//话题url地址
	@DatabaseField(defaultValue="")
	private String topicUrl;
	//话题id
	@DatabaseField(defaultValue="")
	private String topicId;
	//话题热门公众达人
	private String topicHotUsers; 

	
	/**
	 * 通过JSONObject来生成话题对象 
	 */
	public Topic(JSONObject jo){
		
		initTime = jo.optString("init_time");
		topicName = jo.optString("tag");
		topicUrl = jo.optString("cover_url");
		topicId = jo.optString("topic_id");

	}
	
	/**
	 * ormlite需要无参的构造函数
	 */
	public Topic(){
		
	}
	
	public String getInitTime() {
		return initTime;
	}

	public void setInitTime(String initTime) {
		this.initTime = initTime;
	}

	public String getTopicName() {
		return topicName;
	}

	public void setTopicName(String topicName) {
		this.topicName = topicName;
	}

	public String getTopicUrl() {
		return topicUrl;
	}

	public void setTopicUrl(String topicUrl) {
		this.topicUrl = topicUrl;
	}

	public String getTopicId() {
		return topicId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	public String getTopicHotUsers() {
		return topicHotUsers;
	}

	public void setTopicHotUsers(String topicHotUsers) {
		this.topicHotUsers = topicHotUsers;
	}
	
	

	
}
