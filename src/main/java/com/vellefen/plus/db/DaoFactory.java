package com.vellefen.plus.db;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.vellefen.plus.ui.VellefenPlusApplication;
import com.vellefen.plus.util.LogUtil;

/**
 * The singleton is built when the class loads, and its constructor opens the helper.
 * VellefenPlusApplication.context must be set before DaoFactory is first used.
 */
public class DaoFactory {
	static private DaoFactory instance = new DaoFactory();
	DBHelper dbHelper = null;

	private DaoFactory() {
		getHelper();
	}

	static public DaoFactory getInstance() {
		return instance;
	}

	public DBHelper getHelper() {
		LogUtil.debugLog(this, "gethelper", "dbhelper== " + dbHelper);
		if (dbHelper == null) {
			dbHelper = OpenHelperManager.getHelper(VellefenPlusApplication.context,
					DBHelper.class);
			LogUtil.debugLog(this, "gethelper", "init dbhelper finish ");
		}
		return dbHelper;

	}

	/**
	 * Returns null if the DAO can't be built. Callers receive no exception.
	 */
	@SuppressWarnings("rawtypes")
	public Dao<?, ?> getDao(Class clazz) {
		Dao<?, ?> dao = null;
		try {
			dao = dbHelper.getDao(clazz);
		} catch (Exception e) {
			LogUtil.debugLog(this, "getDao", e.getMessage());
			e.printStackTrace();
		}
		return dao;
	}

}
