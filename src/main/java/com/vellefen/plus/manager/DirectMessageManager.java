/*
 * Handles direct messages for the signed-in user. It is a DBManagerImpl bound to DirectMessage for
 * local storage, and its other methods forward requests to HttpVellefenPlusService. Each call
 * passes StaticCache.currentUserId as the acting user, so that must be set before use, and results
 * go to the given ResponseWrapper.
 */
package com.vellefen.plus.manager;

import com.vellefen.plus.HttpVellefenPlusService;
import com.vellefen.plus.StaticCache;
import com.vellefen.plus.model.DirectMessage;
import com.vellefen.plus.net.ResponseWrapper;

public class DirectMessageManager extends DBManagerImpl {
	/**
	 * Created when the class loads; the private constructor means no other class can build another
	 * one.
	 */
	static private DirectMessageManager instance = new DirectMessageManager(DirectMessage.class);

	private DirectMessageManager(Class<DirectMessage> clazz) {
		super(clazz);
	}

	public static DirectMessageManager getInstance() {
		return instance;
	}

	public void resetDirectMessageCount(String to_user_id, ResponseWrapper response) {
		HttpVellefenPlusService.getInstance().notifyResetCounter(StaticCache.currentUserId, 9,
				to_user_id, response);
	}

	public void getDMTable(int cout, String max_id, ResponseWrapper response) {
		HttpVellefenPlusService.getInstance().directMessageWith(StaticCache.currentUserId, cout, "",
				max_id, response);
	}

	/**
	 * sinceId and max_id bound the page of the one conversation with user_id, and cout caps its
	 * size.
	 */
	public void getDMDetail(String user_id, int cout, String sinceId, String max_id,
			ResponseWrapper response) {
		HttpVellefenPlusService.getInstance().directMessageTimeline(StaticCache.currentUserId,
				user_id, cout, sinceId, max_id, response);
	}

	public void sendDirectMessage(String user_id, String text, ResponseWrapper response) {
		HttpVellefenPlusService.getInstance().directMessageCreate(StaticCache.currentUserId,
				user_id, text, response);
	}

	public void deleteDirectMessage(String user_id, String id, ResponseWrapper response) {
		HttpVellefenPlusService.getInstance().directMessageDelete(StaticCache.currentUserId,
				user_id, id, response);
	}

	public void deleteAllDirectMessage(String user_id, ResponseWrapper response) {
		HttpVellefenPlusService.getInstance().directMessageDeleteAll(StaticCache.currentUserId,
				user_id, response);
	}

}
