/*
 * Keeps the current user's push notification counts in the local pushmessage table, with type 9
 * rows handled apart from all other types. A server JSON array is either merged into the unread
 * rows already stored, summing counts per type, or used to replace the user's rows outright. Both
 * paths return the resulting list of PushMessage objects. The status column marks rows as seen,
 * and the merge only compares against rows whose status is 0.
 */
package com.vellefen.plus.manager;

import android.text.TextUtils;

import com.vellefen.plus.StaticCache;
import com.vellefen.plus.model.PushMessage;
import com.vellefen.plus.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageManager extends DBManagerImpl {

	public static PushMessageManager instance;
	static {
		instance = new PushMessageManager(PushMessage.class);
	}

	public PushMessageManager() {
	}

	/**
	 * 该构造函数，必须存在，用来初始化本地类和数据表的映射
	 * 
	 * @param clazz
	 */
	private PushMessageManager(Class<PushMessage> clazz) {
		super(clazz);
	}

	public static PushMessageManager getInstance() {
		return instance;
	}


	public void resetMessageLocalCache() {

		// Clears every non-9 row for all users; resetDMLocalCache removes the complementary type 9
		// rows.
		this.executeRaw("delete from pushmessage where type != 9");
	}

	public void resetDMLocalCache() {
		this.executeRaw("delete from pushmessage where type = 9");
	}

	/**
	 * 本地设置为已查看
	 */
	public boolean updateIsNotification() {

		// Marks every row in the table as seen, not only the current user's; returns true when any
		// row changed.
		int result = this.executeRaw("update pushmessage set status = 1");
		return result > 0;
	}

	/**
	 * 保存服务器返回的push消息,并返回通知缓存,type为9的消息的user_id收集到userIdSet中
	 * 
	 * @param msgJson
	 */
	public List<PushMessage> savePushMessage(String msgJson, Set<String> userIdSet) {
		// Stays null when the array is empty or parsing fails before the query, so callers must
		// handle a null result.
		List<PushMessage> list = null;
		try {
			JSONArray jsonArray = new JSONArray(msgJson);
			if (jsonArray != null && jsonArray.length() > 0) {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("currentUserId", StaticCache.currentUserId);
				params.put("status", 0);
				list = this.getInstance().queryByFields(params);
				// 为空就创建
				if (list == null) {
					list = new ArrayList<PushMessage>();
				}

				// Fixed before the loop, so only rows loaded from the database are merged into.
				// Rows inserted during this call are never matched, so two entries of a type not
				// yet stored each insert a row.
				final int listSize = list.size();
				// 对推送结果进行合并
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					int type = jsonObject.optInt("type");
					int count = jsonObject.optInt("count");

					String toUserId = jsonObject.optString("user_id");
					LogUtil.debugLog(this, "savePushMessage", "--count==" + count + ",type=="
							+ type + "--dmToUserId==" + toUserId);
					boolean isNewType = true;
					PushMessage newMsg = new PushMessage(type, count, toUserId);
					for (int j = 0; j < listSize; j++) {
						PushMessage oldMsg = list.get(j); // 累加count
						if (oldMsg.getType() == type) {
							LogUtil.debugLog(this, "savePushMessage", "--value.getCount()=="
									+ oldMsg.getCount());
							// Example: a stored type 3 row with count 2 plus an incoming type 3
							// entry with count 4 leaves the row at 6. It is updated in place, so
							// the returned list shows the new total.
							oldMsg.setCount(oldMsg.getCount() + count);

							LogUtil.debugLog(this, "savePushMessage", "--after value.getCount()=="
									+ oldMsg.getCount() + "--value.getStatus()=="
									+ oldMsg.getStatus());

							this.getInstance().update(oldMsg);
							isNewType = false; // type非新增,是旧类型
						}
					} // end of for j

					// dm获取列表
					LogUtil.debugLog(this, "savePushMessage", "--dmToUserId==" + toUserId
							+ ",dmToUserIdSet==" + userIdSet + ",type==" + type);
					// Only type 9 entries with a non-empty user_id are collected, and only when
					// the caller supplied a set.
					if (userIdSet != null && !TextUtils.isEmpty(toUserId) && type == 9) {
						userIdSet.add(toUserId);
					}
					// 如果原来本地massage为空，或者新类型，则新插入
					LogUtil.debugLog(this, "savePushMessage", "--dbListSize==" + listSize
							+ ",isNewType==" + isNewType);
					// The new row joins the returned list only if its insert succeeded.
					if ((listSize == 0 || isNewType) && this.getInstance().insert(newMsg))
						list.add(newMsg);

				}// end of for
			} // end of if
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 保存服务器返回的push消息,并返回最新的消息缓存
	 * 
	 * @param msgJson
	 */
	public List<PushMessage> savePushMessage(String msgJson) {
		// Replace path: the current user's rows are deleted first, then each entry is inserted as
		// a fresh row. An empty array leaves the table untouched and returns an empty list.
		List<PushMessage> list = new ArrayList<PushMessage>();
		try {
			JSONArray jsonArray = new JSONArray(msgJson);
			int jsonArrayLen = jsonArray.length();
			if (jsonArrayLen > 0) {
				// 先删除,再保存推送结果
				this.getInstance().deleteByCurrentUserId(StaticCache.currentUserId);

				for (int i = 0; i < jsonArrayLen; i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					int type = jsonObject.optInt("type");
					int count = jsonObject.optInt("count");
					// A missing or non-positive count is stored as 1, so each pushed entry counts
					// at least once.
					if (count < 1) {
						count = 1;
					}
					String toUserId = jsonObject.optString("user_id");
					LogUtil.debugLog(this, "savePushMessage", "--count==" + count + ",type=="
							+ type + "--dmToUserId==" + toUserId);
					PushMessage newMsg = new PushMessage(type, count, toUserId);
					boolean suc = this.getInstance().insert(newMsg);
					if (suc)
						list.add(newMsg);
				}// end of for
			} // end of if
		} catch (JSONException e1) {
			// If parsing fails partway, the deletion and the rows inserted so far stay in place,
			// and the partial list is returned.
			e1.printStackTrace();
		}
		return list;
	}
}
