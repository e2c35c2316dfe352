/*
 * Represents a private message both as an object parsed from JSON and as an ORMLite row. The JSON
 * constructor fills the scalar fields and stores the receiver and sender twice: as raw JSON text
 * in the persisted string columns, and as User objects in unpersisted fields. A message loaded
 * from the database has only the strings, so parserObject must run before getReciever or getSender
 * return anything. Both constructors stamp currentUserId with the account active when the object
 * is built.
 */
package com.vellefen.plus.model;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.vellefen.plus.StaticCache;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 私信
 */
@DatabaseTable(tableName = "directmessage")
public class DirectMessage implements Serializable {
	private  static final long serialVersionUID = 1L;
	@DatabaseField
	private String currentUserId;
	@DatabaseField(id = true)
	private String id;
	
    @DatabaseField
	String recieverStr;
    
    @DatabaseField
	String senderStr;
	
    @DatabaseField
    private String created_at;

    @DatabaseField
	private String text;
	
	/**
	 * Not annotated, so these are never stored; they are rebuilt from recieverStr and senderStr.
	 */
	private User reciever;
	private User sender;
	public String getCurrentUserId() {
		return currentUserId;
	}

	public void setCurrentUserId(String currentUserId) {
		this.currentUserId = currentUserId;
	}

	public DirectMessage() {
		this.currentUserId = StaticCache.currentUserId;
	}
		
		
	/**
	 * A null object leaves every field null, including currentUserId. Missing keys become empty
	 * strings through optString.
	 */
	public DirectMessage(JSONObject jsonObject) {
		if (jsonObject != null) {
			this.currentUserId = StaticCache.currentUserId;
			this.created_at = jsonObject.optString("created_at");
			this.text = jsonObject.optString("text");
			this.id = jsonObject.optString("id");
			if (!jsonObject.isNull("reciever")) {
				recieverStr = jsonObject.optJSONObject("reciever").toString();
				this.reciever = new User(jsonObject.optJSONObject("reciever"));
			}
			if (!jsonObject.isNull("sender")) {
				senderStr = jsonObject.optJSONObject("sender").toString();
				sender = new User(jsonObject.optJSONObject("sender"));
			}
			
		}
	}
	
	/**
	 * Rebuilds reciever and sender from their stored strings, skipping an empty or null one. If
	 * the sender text fails to parse, the reciever already built is kept and the error is only
	 * printed.
	 */
	public void parserObject(){
		try {
			if (!TextUtils.isEmpty(recieverStr)) {
				JSONObject jsonObject = new JSONObject(recieverStr);
				reciever = new User(jsonObject);
			}
			if (!TextUtils.isEmpty(senderStr)) {
				JSONObject jsonObject = new JSONObject(senderStr);
				sender = new User(jsonObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	public String getCreatedAt() {
		return created_at;
	}

	public void setCreatedAt(String created_at) {
		this.created_at = created_at;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getId() {
		return id;
	}

	public void setId(String max_id) {
		this.id = max_id;
	}
	
	/**私信接收者*/
	public User getReciever() {
		return reciever;
	}
	public void setReciever(User reciever) {
		this.reciever = reciever;
	}
	
	
	/**
	 * 私信发送者
	 */
	public User getSender() {
		return sender;
	}
	public void setSender(User sender) {
		this.sender = sender;
	}
	
	
}
