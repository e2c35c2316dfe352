/*
 * A base class that wraps one ORMLite Dao for one entity class. The class-taking constructor gets
 * that DAO from DaoFactory, and subclasses inherit the CRUD, query and raw-SQL wrappers. Each
 * wrapper catches database errors and prints them. The caller then sees false, 0 or null, or
 * nothing from clearTable, so a failure looks the same as matching no rows. Boolean results are
 * true only when at least one row changed.
 */
package com.vellefen.plus.manager;

import android.annotation.SuppressLint;

import com.j256.ormlite.dao.Dao;
import com.vellefen.plus.db.DaoFactory;
import com.vellefen.plus.util.LogUtil;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public class DBManagerImpl implements DBManager {
	/**
	 * Read by deleteByCurrentUserId to build the table name. It stays null after the no-argument
	 * constructor.
	 */
	@SuppressWarnings("rawtypes")
	Class clazz;
	/**
	 * Protected so that subclasses can run their own raw statements on the same DAO.
	 */
	protected Dao dao;

	/**
	 * Leaves clazz and dao unset. Only instances built with a class can query or write.
	 */
	public DBManagerImpl() {

	}

	@SuppressWarnings("rawtypes")
	public DBManagerImpl(Class clazz) {
		this.clazz = clazz;
		// May be null if DaoFactory could not build the DAO.
		dao = DaoFactory.getInstance().getDao(clazz);
	}

	/**
	 * description 单个插入
	 * 
	 * @param t
	 * @return
	 */
	@Override
	public boolean insert(Object t) {
		boolean result = false;
		int rowsChanged = 0;
		try {
			// Any Exception is caught here, including a NullPointerException when dao is unset.
			rowsChanged = dao.create(t);
			if (rowsChanged > 0) {
				result = true;
			} else {
				result = false;
			}
		} catch (Exception e) {
			LogUtil.errorLog(this, "", "insert exception " + e.getMessage());
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * description 批量插入
	 * 
	 * @param list
	 * @return
	 */
	@Override
	public boolean insert(List<?> list) {
		boolean result = false;
		int rowsChanged = 0;
		// A null list throws before the loop. An empty list skips the loop and returns false.
		int size = list.size();
		LogUtil.errorLog(this, "insert", "create size == " + size);
		// There is no transaction. For example, with 3 items where the second creates 0 rows, the
		// loop stops and returns false, but the first row stays inserted.
		for (int i = 0; i < size; i++) {
			try {
				rowsChanged = dao.create(list.get(i));
				LogUtil.errorLog(this, "insert", "create result == " + rowsChanged);
				if (rowsChanged > 0) {
					result = true;
				} else {
					result = false;
					break;
				}
			} catch (Exception e) {
				result = false;
				LogUtil.errorLog(this, "insert", "insert exception " + e.getMessage());
				e.printStackTrace();
				break;
			}

		}

		return result;
	}

	/**
	 * description 如果存在则更新不存在则插入
	 * 
	 * @param list
	 * @return
	 */
	public boolean insertOrUpdate(List<?> list) {
		boolean result = false;
		int rowsChanged = 0;
		// With an empty list the loop never runs, so the result is false.
		int size = list.size();
		for (int i = 0; i < size; i++) {
			try {
				// createOrUpdate inserts when no row has the entity's id and updates otherwise.
				// The first item that changes no rows or throws stops the loop.
				Dao.CreateOrUpdateStatus status = dao.createOrUpdate(list.get(i));

				rowsChanged = status.getNumLinesChanged();
				if (rowsChanged > 0) {
					result = true;
				} else {
					result = false;
					break;
				}
			} catch (Exception e) {
				result = false;
				LogUtil.errorLog(this, "", "insert exception " + e.getMessage());
				e.printStackTrace();
				break;
			}

		}

		return result;
	}

	/**
	 * description 删除该表中的所有数据
	 * 
	 * @param clazz
	 * @return
	 */
	@SuppressLint("DefaultLocale")
	public boolean clear(@SuppressWarnings("rawtypes") Class<?> clazz) {
		boolean result = false;
		try {
			// Uses the clazz parameter, not the field. The table name is the lowercased simple
			// name, so BindInfo becomes "bindinfo".
			String tableName = clazz.getSimpleName().toLowerCase();
			int rowsChanged = dao.executeRaw("delete from " + tableName);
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

	public void clearTable(@SuppressWarnings("rawtypes") Class<?> clazz) {
		try {
			// Unlike clear, this keeps the simple name's original case and reports neither success
			// nor the row count.
			dao.executeRaw("delete from " + clazz.getSimpleName());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * description 如果存在就更新，不存在就插入
	 * 
	 * @return
	 */
	public boolean insertOrUpdate(Object t) {
		boolean result = false;
		int rowsChanged = 0;
		try {
			Dao.CreateOrUpdateStatus status = dao.createOrUpdate(t);
			rowsChanged = status.getNumLinesChanged();
			if (rowsChanged > 0) {
				result = true;
			} else {
				result = false;
			}
		} catch (Exception e) {
			LogUtil.errorLog(this, "", "insertOrUpdate exception " + e.getMessage());
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public boolean delete(Object t) {
		boolean result = false;
		int rowsChanged = 0;
		try {
			// Deletes the row that has this entity's id. The result is false when no such row
			// exists.
			rowsChanged = dao.delete(t);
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
	 * description 删除当前ID的数据
	 * 
	 * @param id
	 * @return
	 */
	public boolean deleteById(Object id) {
		boolean result = false;
		int rowsChanged = 0;
		try {
			rowsChanged = dao.deleteById(id);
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
	 * Table name comes from clazz, so this needs the class-taking constructor. The user id is
	 * bound as a parameter, not spliced into the SQL.
	 */
	public boolean deleteByCurrentUserId(String currentUserId) {
		boolean result = false;
		try {
			LogUtil.debugLog(this, "deleteByCurrentUserId", "delete table name ==" + clazz.getSimpleName().toLowerCase() + "--currentUserId==" + currentUserId);
			// The table name is joined into the SQL text, while the user id goes in as a bound
			// argument.
			int rowsChanged = dao.executeRaw("delete from " +  clazz.getSimpleName().toLowerCase() + " where currentUserId=?", currentUserId);
		 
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

	@Override
	public boolean update(Object t) {
		int rowsChanged = 0;
		boolean result = false;
		try {
			// Matches the row by id. It returns 0, and so false, when no row has that id.
			rowsChanged = dao.update(t);
			if (rowsChanged > 0) {
				result = true;
			} else {
				result = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public Object queryById(Object id) {
		Object obj = null;
		try {
			// queryForId gives null when no row has that id. A caught SQLException also leaves
			// null.
			obj = dao.queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * description 执行自定义的sql语句
	 * 
	 * @param sql
	 * @return
	 */
	@Override
	public List<?> queryRaw(String sql, String... arguments) {
		List<?> list = null;
		try {
			// getResults returns each row as a String[] of column values, or null if the query
			// failed.
			list = dao.queryRaw(sql, arguments).getResults();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	public List<?> queryAll() {
		List<?> list = null;
		try {
			list = dao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * description 执行自定义删除等语句
	 * 
	 * @param sql
	 * @return
	 */
	@Override
	public int executeRaw(String sql, String... arguments) {
		int rowsChanged = 0;
		try {
			rowsChanged = dao.executeRaw(sql, arguments);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return rowsChanged;
	}

	/**
	 * description 执行自定义的更新语句
	 * 
	 * @param sql
	 * @return
	 */
	@Override
	public int updateRaw(String sql, String... arguments) {
		int rowsChanged = 0;
		try {
			// This is the same executeRaw call as executeRaw above.
			rowsChanged = dao.executeRaw(sql, arguments);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return rowsChanged;
	}

	/**
	 * description 根据字段名获取数据
	 * 
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public List queryByField(String field, final Object value) {
		List list = null;
		try {
			// Matches rows where the single column equals value. The result is null on failure.
			list = dao.queryForEq(field, value);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * description 根据字段名获取数据的第一个
	 * 
	 * @return
	 */
	@Override
	public Object queryByFieldFirst(String field, final Object value) {
		try {
			List list = dao.queryForEq(field, value);
			// No ORDER BY is applied, so "first" is whatever row the database returns first.
			if (list != null && list.size() > 0) {
				return list.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * description 根据多个字段获取数据
	 * 
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public List queryByFields(Map<String, Object> map) {
		List list = null;
		try {
			// queryForFieldValues joins all the map's column/value pairs with AND.
			list = dao.queryForFieldValues(map);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * description 根据多个字段获取数据的第一个
	 * 
	 * @return
	 */
	@Override
	public Object queryByFieldsFirst(Map<String, Object> map) {
		try {
			List list = dao.queryForFieldValues(map);
			if (list != null && list.size() > 0) {
				return list.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

}
