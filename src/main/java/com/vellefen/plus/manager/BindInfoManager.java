/*
 * Finds, checks and deletes platform binding records for the user held in
 * StaticCache.currentUserId. Reads go through the inherited queryByFieldsFirst with a two-field
 * map of platform type and user id. Deletes run raw SQL on the inherited dao. getUnExpiredBindInfo
 * adds a clock check from checkTokenExpired, while getBindInfoByType returns the row as found.
 */
package com.vellefen.plus.manager;

import android.text.TextUtils;

import com.vellefen.plus.StaticCache;
import com.vellefen.plus.model.BindInfo;
import com.vellefen.plus.util.CommonUtil;
import com.vellefen.plus.util.LogUtil;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public final class BindInfoManager extends DBManagerImpl {
	BindInfo nBindInfo;

	/**
	 * Built once when the class loads, so the DAO is requested from DaoFactory before the first
	 * getInstance call.
	 */
	static private BindInfoManager instance = new BindInfoManager(BindInfo.class);

	private BindInfoManager(Class<BindInfo> clazz) {
		super(clazz);
	}

	public static BindInfoManager getInstance() {
		return instance;
	}

	/**
	 * description 根据平台类型获取绑定信息
	 * 
	 * @param type
	 * @return
	 */
	public BindInfo getUnExpiredBindInfo(int type) {
		// Scoped to the current user. Returns null when no binding exists or its token has
		// expired.
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("openPlatformType", type);
		args.put("currentUserId", StaticCache.currentUserId);
		BindInfo bindInfo = (BindInfo) getInstance().queryByFieldsFirst(args);
		// checkTokenExpired returns true only while the expiry lies in the future, so only a
		// still-valid record is returned.
		if (checkTokenExpired(bindInfo)) {
			return bindInfo;
		}

		return null;

	}

	/**
	 * description 检查绑定token是否过期
	 * 
	 * @param bindInfo
	 * @return
	 */
	public boolean checkTokenExpired(BindInfo bindInfo) {
		// Starting at false means a null record or an empty expiry string both report false.
		boolean isValid = false;
		if (bindInfo != null) {
			String expiredTiemStr = bindInfo.getExpiredTiem();
			LogUtil.debugLog(this, "checkTokenExpired",
					"bindInfo.getOpenPlatformType==" + bindInfo.getOpenPlatformType()
							+ "--expiredTiemStr ==" + expiredTiemStr);
			long expiredTiem = 0;
			if (!TextUtils.isEmpty(expiredTiemStr)) {
				long currentTime = System.currentTimeMillis();
				// Only strings containing '-' are parsed. Any other string leaves expiredTiem at
				// 0, which the current clock never precedes, so the result is false.
				if (expiredTiemStr.indexOf("-") > -1) {
					// The formatted value is compared with currentTimeMillis. If formatDate
					// returns a non-numeric string, Long.parseLong throws NumberFormatException,
					// and this method does not catch it.
					expiredTiem = Long.parseLong(CommonUtil.formatDate(
							"yyyy-MM-dd HH:mm:ss", expiredTiemStr));
				}
				LogUtil.debugLog(this, "checkTokenExpired", "currentTime==" + currentTime
						+ "--expiredTiem ==" + expiredTiem);
				if (currentTime < expiredTiem) {
					isValid = true;
				}
			}
		}
		return isValid;
	}

	/**
	 * Returns null when no row matches or the query fails.
	 */
	public BindInfo getBindInfoByType(int type) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("openPlatformType", type);
		args.put("currentUserId", StaticCache.currentUserId);
		return (BindInfo) getInstance().queryByFieldsFirst(args);

	}

	/**
	 * Removes the current user's bindings for every platform. Returns false when none existed or
	 * the statement failed.
	 */
	public boolean deleteCurrentBindInfo() {
		boolean result = false;
		try {
			// The user id is written into the SQL as a quoted literal and matches rows of every
			// platform type.
			int rowsChanged = dao.executeRaw("delete from bindinfo where currentUserId='"
					+ StaticCache.currentUserId + "'");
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
	 * description 删除当前账号中某个平台的绑定信息
	 * 
	 * @param type
	 * @return
	 */
	public boolean deleteCurrentTypeBindInfo(int type) {
		boolean result = false;
		try {
			int rowsChanged = dao.executeRaw("delete from bindinfo where currentUserId='"
					+ StaticCache.currentUserId + "' and openPlatformType=" + type);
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

}
