/*
 * Keeps NoteDraft rows through DBManagerImpl and can wipe all of them at once.
 */
package com.vellefen.plus.manager;

import com.vellefen.plus.model.NoteDraft;
import com.vellefen.plus.util.LogUtil;

import java.sql.SQLException;

public class NoteDraftManager extends DBManagerImpl {
	static public NoteDraftManager instance = new NoteDraftManager(NoteDraft.class);

	public NoteDraftManager() {
	}

	private NoteDraftManager(Class<NoteDraft> clazz) {
		super(clazz);
	}

	public static NoteDraftManager getInstance() {
		return instance;
	}

	/**
	 * The table name is the lowercased class name, so NoteDraft maps to notedraft; the method
	 * returns true only if at least one row was removed, so an empty table or an SQLException
	 * gives false.
	 */
	public boolean clearDraft() {
		boolean result = false;
		try {
			int rowsChanged = dao.executeRaw("delete from "
					+ clazz.getSimpleName().toLowerCase());
			if (rowsChanged > 0) {
				result = true;
			} else {
				result = false;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		LogUtil.debugLog(this, "deleteByCurrentUserId", "--result==" + result);
		return result;
	}

}
