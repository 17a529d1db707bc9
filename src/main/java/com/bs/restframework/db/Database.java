/*
 * Contract for data access. Parameterised updates and batch updates return counts, queries map one
 * row or a list of rows to a requested class, and stored-procedure calls return their outputs.
 * Calls run over a DataSource or over one connection set with setSingleConnection.
 */
package com.bs.restframework.db;

import java.sql.Connection;
import java.util.List;

import javax.sql.DataSource;

public interface Database {
	void setSingleConnection(Connection singleCnt);

	 void setDataSource(DataSource ds);

	 DataSource getDataSource();

	 int update(String sql);

	 int update(String sql, Object param);

	 int update(String sql, Object... params);

	 int update(String sql, Object bean, String... propertyNames);
	 int update(String sql, Object[][] params);

	 int update(String sql, List<Object[]> params);
	 
	 <T> int update(String sql, List<T> bean, String... propertyNames);

	 <T> T queryObject(Class<T> beanClass, String sql, Object... params);

	 <T> List<T> queryList(Class<T> beanClass, String sql, Object... params);

	 Object prepareCall(String sql, Object[] inParams, int[] OutParams);

}
