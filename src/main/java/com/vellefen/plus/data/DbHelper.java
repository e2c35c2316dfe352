/*
 * Stores model objects of type T in a SQLite table named after the class's simple name, using
 * reflection over @DBColumn fields. Writes go through getColumnPair, which turns each annotated
 * field into a column and also serializes the whole object into the json column; reads query only
 * that json column and deserialize it back into T. The primary column from getPrimaryColumn drives
 * update, delete and lookup by id. Each read or write opens a database from the helper and closes
 * it before returning. The nested helper creates the tables and rebuilds them when the version
 * changes.
 */
package com.vellefen.plus.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.vellefen.core.utils.DateUtil;
import com.vellefen.core.utils.JsonUtil;
import com.vellefen.core.utils.LogUtil;
import com.vellefen.core.utils.StringUtil;
import com.vellefen.plus.R;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.model.Account;
import com.vellefen.plus.model.AccountSetting;
import com.vellefen.plus.model.SearchHistory;
import com.vellefen.plus.model.WPUser;
import com.vellefen.plus.system.StaticCache;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Database
 */
public class DbHelper<T> {
    /**
     * 表名 = 类名
     */
    private Class<T> clazz;
    //私有数据库帮助类，用于初始化数据库
    private SQLiteOpenHelper dbHelper;
    //数据库名字
    private static final String DB_name = "wcp.db";
    //大多数数据都有一个列保存的是json
    protected static final String JSON_COLUMN = "json";

    //当修改表结构时，需要改变版本号
    protected static int DB_version = 2;

    public DbHelper(Context context, Class<T> clazz) {
        this.clazz = clazz;
        // Each instance gets its own open helper, but they all open the same wcp.db file at the
        // same version.
        dbHelper = new MySQLiteHelper(context);
    }

    /**
     * Must match the name _createTable uses, which is also the simple class name, so renaming a
     * model class points it at a different table.
     */
    public String getTableName() {
        return this.clazz.getSimpleName();
    }

    /**
     * Updates the row whose primary column equals the primary value taken from o itself, rewriting
     * every annotated column and the json copy; returns the number of rows changed, 0 when no row
     * has that key.
     */
    public int updateById(T o) {
        LogUtil.d("udpate " + getTableName());
        ContentValues pairs = getColumnPair(o);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String primary = getPrimaryColumn();
        try {
            return db.update(getTableName(), pairs, primary + "=?", new String[]{pairs.getAsString(primary)});
        } finally {
            db.close();
        }
    }

    /**
     * 插入到数据库
     */
    public void insert(T o) {
        LogUtil.d("insert " + getTableName());
        ContentValues pairs = getColumnPair(o);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            // A row whose primary key already exists is not stored, so callers that may repeat a
            // key check first and use updateById, as SearchHistoryDbHelper.record does.
            db.insert(getTableName(), null, pairs);
        } finally {
            db.close();
        }
    }

    /**
     * 通过主键删除
     */
    public int deleteById(String id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            // The primary lookup sits inside the try so the database is still closed if it throws
            // for a model without a key.
            String primary = getPrimaryColumn();
            return db.delete(getTableName(), primary + "=?", new String[]{id});
        } finally {
            db.close();
        }
    }

    public int deleteAll() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            // A null where clause removes every row of this table; the table itself stays.
            return db.delete(getTableName(), null, null);
        } finally {
            db.close();
        }
    }

    /**
     * 可通过id查询数据库
     *
     * @param id 主键的值
     * @return 返回第一个符合的，如果没有找到返回null
     */
    public T findById(String id) {
        // For an id of "42" this runs primary = ? with "42" and returns the first decoded row, or
        // null when nothing matches.
        String primary = getPrimaryColumn();
        List<T> queryResult = this.findByCondition(primary + "=?", id);
        if (queryResult == null || queryResult.size() == 0) {
            return null;
        }
        return queryResult.get(0);
    }

    /**
     * 把类里面的数据转化为ContentValues的键值对
     */
    protected ContentValues getColumnPair(T o) {
        ContentValues result = new ContentValues();
        // getDeclaredFields covers only fields declared on T itself, not inherited ones, so
        // annotated fields in a parent class are not written as columns.
        Field[] fs = clazz.getDeclaredFields();
        String key;
        for (Field field : fs) {
            DBColumn dbColumn = field.getAnnotation(DBColumn.class);
            if (dbColumn != null) {
                // The default name "auto" means the column takes the field's own name.
                if ("auto".equals(dbColumn.name())) {
                    key = field.getName();
                } else {
                    key = dbColumn.name();
                }
                try {
                    field.setAccessible(true);
                    Object value = field.get(o);
                    //处理Date,默认是TEXT类型的字符串
                    if (value instanceof Date) {
                        result.put(key, DateUtil.date2str((Date) value));
                    } else if (dbColumn.type() == DBColumn.Type.TEXT) {
                        // A null value becomes the text "null", since String.valueOf of a null
                        // object gives that string.
                        result.put(key, String.valueOf(value));
                    } else if (dbColumn.type() == DBColumn.Type.INTEGER) {
                        if (value instanceof Integer) {
                            result.put(key, (Integer) value);
                        } else if (value instanceof Boolean) {
                            result.put(key, (Boolean) value ? 1 : 0);
                        } else {
                            // Other values are parsed from their text: a Long 7 becomes "7" and
                            // then 7, while a null, non-numeric or out-of-int-range value makes
                            // parseInt throw NumberFormatException, which is not caught here.
                            result.put(key, Integer.parseInt(String.valueOf(value)));
                        }
                    } else if (dbColumn.type() == DBColumn.Type.JSON) {
                        result.put(key, JsonUtil.getInstance().toJson(value));
                    } else {
                        // NULL and REAL columns reach this branch and abort the whole write.
                        throw new RuntimeException(WApplication.getContext().getString(R.string.unsupport_type) + " - 在注解中");
                    }
                } catch (IllegalAccessException e) {
                    // The failing column is left out and the remaining fields are still processed.
                    e.printStackTrace();
                }
            }
        }
        // Added for every object; it is the only column findByCondition reads back, so the
        // annotated columns serve keys and queries while this copy holds the full object.
        result.put(JSON_COLUMN, JsonUtil.getInstance().toJson(o));
        return result;
    }

    protected String getPrimaryColumn() {
        for (Field field : clazz.getDeclaredFields()) {
            DBColumn dbColumn = field.getAnnotation(DBColumn.class);
            if (dbColumn != null && dbColumn.primary()) {
                // If several fields are marked primary, the one returned depends on the order
                // getDeclaredFields reports, which Java does not specify.
                return "auto".equals(dbColumn.name()) ? field.getName() : dbColumn.name();
            }
        }
        throw new RuntimeException("没有找到主键，需要model对象添加主键，或者子类实现该方法");
    }

    /**
     * 从数据库中查找对象
     */
    public List<T> findByCondition(String selection, String... selectionArgs) {
        // Varargs form with no ordering and no row limit.
        return this.findByCondition(selection, selectionArgs, null, null);
    }

    public List<T> findByCondition(String selection, String[] selectionArgs, String orderBy, String limit) {
        List<T> result = new ArrayList<T>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Only the json column is selected; the selection arguments fill the ? placeholders in
        // order.
        Cursor cur = db.query(getTableName(), new String[]{JSON_COLUMN}, selection, selectionArgs, null, null, orderBy, limit);
        try {
            String json;
            int len = cur.getCount();
            // The cursor starts before the first row, so each moveToNext lands on the next of
            // exactly count rows.
            for (int i = 0; i < len; i++) {
                cur.moveToNext();
                json = cur.getString(0);
                // Rows with empty json are skipped, so the list can be shorter than the row count
                // but is never null.
                if (!TextUtils.isEmpty(json)) {
                    result.add(JsonUtil.getInstance().fromJson(json, clazz));
                }
            }
        } finally {
            cur.close();
            db.close();
        }
        return result;
    }

    /**
     * 辅助创建数据库类
     */
    private static class MySQLiteHelper extends SQLiteOpenHelper {

        public MySQLiteHelper(Context context) {
            // When the stored version differs from DB_version, opening the database calls
            // onUpgrade.
            super(context, DB_name, null, DB_version);
        }

        @Override
        public final void onCreate(SQLiteDatabase db) {
            // Only these two tables are created; any other model stored through DbHelper needs its
            // table added here.
            _createTable(db, Account.class);
            _createTable(db, SearchHistory.class);
        }

        @Override
        public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The account migration runs only for the step from version 1 to 2.
            if (oldVersion == 1 && newVersion == 2) {
                upgradeAccount2To3(db);
            }
            // SearchHistory is dropped on every upgrade, so its rows are lost; onCreate then
            // recreates both tables, and an Account table that was not dropped stays as it is
            // because of if not exists.
            _onUpgrade(db, SearchHistory.class);
            onCreate(db);
        }

        private void _createTable(SQLiteDatabase db, Class clazz) {
            LogUtil.d("create table  if not exists " + clazz.getSimpleName());
            StringBuffer columnBuilder = new StringBuffer();
            Field[] fs = clazz.getDeclaredFields();
            for (Field field : fs) {
                DBColumn dbColumn = field.getAnnotation(DBColumn.class);
                if (dbColumn != null) {
                    // Each annotated field adds a definition of name, type, key and not-null parts
                    // joined by spaces, e.g. a primary TEXT field named id starts with id TEXT
                    // PRIMARY KEY.
                    columnBuilder.append(StringUtil.join(new String[]{(
                                    ("auto".equals(dbColumn.name())) ? field.getName() : dbColumn.name()),
                            dbColumn.type().getValue(),
                            dbColumn.primary() ? "PRIMARY KEY" : "",
                            dbColumn.notNull() ? "not null" : ""
                    }, " "));
                    columnBuilder.append(",\n");
                }
            }
            // The json column comes last and carries no comma, closing the list that each earlier
            // entry left open with a comma and newline.
            columnBuilder.append(JSON_COLUMN + " text not null");
            String table_create_sql = String.format("create Table if not exists  %s (\n%s\n)", clazz.getSimpleName(), columnBuilder);
            LogUtil.d("createDB:" + table_create_sql);
            db.execSQL(table_create_sql);

        }

        private void _onUpgrade(SQLiteDatabase db, Class clazz) {
            LogUtil.d("update table " + clazz.getSimpleName());
            db.execSQL("DROP TABLE IF EXISTS " + clazz.getSimpleName());
        }

        private void upgradeAccount2To3(SQLiteDatabase db) {
            LogUtil.d("进行数据库版本更新");
            // Reads the old table's row marked current=1, using its old column names.
            Cursor cursor = db.rawQuery("select * from account where current=1", null);
            if (cursor.moveToNext()) {
                WPUser wpUser = new WPUser();
                wpUser.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
                wpUser.setName(cursor.getString(cursor.getColumnIndex("name")));
                wpUser.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
                wpUser.setCreatedAt(cursor.getInt(cursor.getColumnIndex("create_time")));

                Account account = new Account(wpUser);
                account.setAccessToken(cursor.getString(cursor.getColumnIndex("oauth_token")));
                account.setAccessTokenSecret(cursor.getString(cursor.getColumnIndex("oauth_token_secret")));

                AccountSetting userSetting = account.getUserSettings();

                Oauth2AccessToken sinaToken = new Oauth2AccessToken();
                sinaToken.setUid(cursor.getString(cursor.getColumnIndex("sina_id")));
                sinaToken.setToken(cursor.getString(cursor.getColumnIndex("sina_access_token")));
                sinaToken.setExpiresTime(cursor.getLong(cursor.getColumnIndex("sina_expires_time")));

                // The Sina binding is carried over only when the old token is still valid;
                // otherwise the account migrates unbound.
                if (sinaToken.isSessionValid()) {
                    userSetting.setSinaAccessToken(sinaToken);
                    userSetting.setBindSina(true);
                }

                // The migrated account is held in StaticCache.upgradeAccount rather than written
                // here, because the old account table is dropped next and recreated empty by
                // onCreate.
                StaticCache.upgradeAccount = account;
                cursor.close();

            }
            // The old table is dropped whether or not a current row was found.
            db.execSQL("DROP TABLE IF EXISTS account");
        }

    }
}
