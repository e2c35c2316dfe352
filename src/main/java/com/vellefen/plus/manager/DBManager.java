/*
 * Declares a generic persistence contract for one model type: queries by id, by one field or by
 * field/value maps, boolean-reporting insert, update and delete, and raw SQL with bound arguments.
 */
package com.vellefen.plus.manager;

import java.util.List;
import java.util.Map;

public interface DBManager {
	@SuppressWarnings("rawtypes")
	public List queryAll();

	public boolean insert(List<?> list);

	public boolean insert(Object t);

	public boolean delete(Object t);

	@SuppressWarnings("rawtypes")
	public List queryRaw(String sql, String... arguments);

	public boolean update(Object t);

	public Object queryById(Object id);

	public int executeRaw(String sql, String... arguments);

	public int updateRaw(String sql, String... arguments);

	@SuppressWarnings("rawtypes")
	public List queryByField(String field, final Object value);

	/**
	 * The First variants return one matching object instead of a list.
	 */
	public Object queryByFieldFirst(String field, final Object value);

	@SuppressWarnings("rawtypes")
	public List queryByFields(Map<String, Object> map);

	public Object queryByFieldsFirst(Map<String, Object> map);

}
