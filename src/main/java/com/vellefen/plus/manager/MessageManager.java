/*
 * Handles the Message table for the current user through one shared instance, and passes two
 * server requests to HttpVellefenPlusService. Server results arrive through the given
 * ResponseWrapper, not through return values. Local deletes and queries filter by message type and
 * StaticCache.currentUserId. They need the instance built with Message.class, because only that
 * one has a dao.
 */
package com.vellefen.plus.manager;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.vellefen.plus.HttpVellefenPlusService;
import com.vellefen.plus.StaticCache;
import com.vellefen.plus.model.Message;
import com.vellefen.plus.net.ResponseWrapper;

import java.sql.SQLException;
import java.util.List;

public class MessageManager extends DBManagerImpl {
	/**
	 * Created eagerly at class load, and this is what getInstance returns.
	 */
	static public MessageManager instance = new MessageManager(Message.class);

	/**
	 * Leaves dao unset. Only the shared instance can run the local queries below.
	 */
	public MessageManager() {
		super();
	}

	private MessageManager(Class<Message> clazz) {
		super(clazz);
	}

	public static MessageManager getInstance() {
		return instance;
	}

	public void getFriendsTrend(int count, String max_id, ResponseWrapper response) {
		// count and max_id are passed through unchanged, and the third argument is always "0".
		HttpVellefenPlusService.getInstance().notifyFriendTimeline(StaticCache.currentUserId, count,
				"0", max_id, response);
	}

	/**
	 * description 从服务器重置消息数
	 * 
	 * @param type
	 * @param response
	 */
	public void resetMessageCount(int type, ResponseWrapper response) {
		// The third argument is always an empty string.
		HttpVellefenPlusService.getInstance().notifyResetCounter(StaticCache.currentUserId, type, "",
				response);
	}

	/**
	 * description 从本地中删除消息
	 * 
	 * @param clazz
	 * @param type
	 * @return
	 */
	public boolean clearByType(@SuppressWarnings("rawtypes") Class<?> clazz, int type) {
		boolean result = false;
		try {
			// The table comes from the clazz argument, not from Message. type is appended unquoted
			// and the user id as a quoted literal.
			int rowsChanged = dao.executeRaw("delete from " + clazz.getSimpleName().toLowerCase()
					+ " where type=" + type + " and currentUserId='" + StaticCache.currentUserId
					+ "'");
			if (rowsChanged > 0) {
				result = true;
			} else {
				result = false;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * description 根据类型查询消息
	 * 
	 * @param type
	 * @return
	 */
	public List<Message> queryByType(int type) {
		// queryBuilder is called outside the try, so an unset dao throws here instead of returning
		// null.
		QueryBuilder<Message, Integer> qb = dao.queryBuilder();
		List<Message> list = null;
		try {
			Where<Message, Integer> where = qb.where().eq("type", type);
			where.and().eq("currentUserId", StaticCache.currentUserId);
			// false means descending order, so messages with the newest initTime come first.
			qb.orderBy("initTime", false);
			// Returns an empty list when nothing matches, and null only when the query throws
			// SQLException.
			list = dao.query(qb.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
}
