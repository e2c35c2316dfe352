/*
 * Opens the app's SQLite database through OrmLite and builds its schema from twelve model classes.
 * onCreate creates one table per class on a fresh database. onUpgrade runs on a version change,
 * drops every one of those tables and calls onCreate to rebuild them, so stored rows do not
 * survive an upgrade. Failures in either path are logged and printed, not thrown.
 */
package com.vellefen.plus.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.vellefen.plus.model.Accounts;
import com.vellefen.plus.model.BindInfo;
import com.vellefen.plus.model.DirectMessage;
import com.vellefen.plus.model.Message;
import com.vellefen.plus.model.Note;
import com.vellefen.plus.model.NoteDraft;
import com.vellefen.plus.model.PushMessage;
import com.vellefen.plus.model.Setting;
import com.vellefen.plus.model.SinaUser;
import com.vellefen.plus.model.Topic;
import com.vellefen.plus.model.User;
import com.vellefen.plus.model.VideoCache;
import com.vellefen.plus.util.LogUtil;

import java.sql.SQLException;

public class DBHelper extends OrmLiteSqliteOpenHelper {
	/**
	 * Raising this number makes onUpgrade run on an existing database, which wipes and recreates
	 * all tables; for example, a database stored at 31 is rebuilt once the app ships 32.
	 */
	private static final int DATABASE_VERSION = 32;
	private static final String DATABASE_NAME = "weicoplus.db";
	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

	}

	public DBHelper(Context context, String databaseName,
			SQLiteDatabase.CursorFactory factory, int databaseVersion) {
		super(context, DATABASE_NAME, factory, DATABASE_VERSION);

	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connection) {
		LogUtil.debugLog(this, DATABASE_NAME, "oncreate database");
		// Tables are created one by one inside a single try, so an SQLException on, say, the fifth
		// class leaves the first four created and the rest missing.
		try {
			TableUtils.createTable(connection, Accounts.class);
			TableUtils.createTable(connection, User.class);
			TableUtils.createTable(connection, Note.class);
			TableUtils.createTable(connection, NoteDraft.class);
			TableUtils.createTable(connection, BindInfo.class);
			TableUtils.createTable(connection, Message.class);
			TableUtils.createTable(connection, PushMessage.class);
			TableUtils.createTable(connection, DirectMessage.class);
			TableUtils.createTable(connection, VideoCache.class);
			TableUtils.createTable(connection, Setting.class);
			TableUtils.createTable(connection, Topic.class);
			TableUtils.createTable(connection, SinaUser.class);
		} catch (SQLException e) {
			LogUtil.errorLog(this, DBHelper.class.getName(), "创建数据库失败");
			e.printStackTrace();

		}

	}

	/**
	 * A model class must be listed here as well as in onCreate; a class missing here keeps its old
	 * table, and createTable then fails on it when onCreate runs again.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database,
			ConnectionSource connection, int oldVersion, int newVersion) {
		try {
			LogUtil.debugLog(this, DATABASE_NAME, "onupgrade database");
			// The true flag ignores drop errors, so a table absent from the old schema does not
			// abort the remaining drops.
			TableUtils.dropTable(connectionSource, Accounts.class, true);
			TableUtils.dropTable(connectionSource, User.class, true);
			TableUtils.dropTable(connectionSource, Note.class, true);
			TableUtils.dropTable(connectionSource, NoteDraft.class, true);
			TableUtils.dropTable(connectionSource, BindInfo.class, true);
			TableUtils.dropTable(connectionSource, Message.class, true);
			TableUtils.dropTable(connectionSource, PushMessage.class, true);
			TableUtils.dropTable(connectionSource, DirectMessage.class, true);
			TableUtils.dropTable(connectionSource, VideoCache.class, true);
			TableUtils.dropTable(connectionSource, Setting.class, true);
			TableUtils.dropTable(connectionSource, Topic.class, true);
			TableUtils.dropTable(connectionSource, SinaUser.class, true);
			// Rebuilds the now empty schema with the same twelve createTable calls.
			onCreate(database, connectionSource);
		} catch (SQLException e) {
			LogUtil.errorLog(this, DBHelper.class.getName(), "更新数据库失败");
			e.printStackTrace();
		}

	}

}
