/*
 * Turns a JDBC SQLException into Spring's DataAccessException through one shared translator, built
 * on first use from the static dbName. With a name it maps vendor error codes for that database;
 * with null it maps by SQLState. dbName is read only when the translator is first built, so a
 * change after that has no effect.
 */
package com.bs.restframework.db.util;

import java.sql.SQLException;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.support.SQLErrorCodeSQLExceptionTranslator;
import org.springframework.jdbc.support.SQLExceptionTranslator;
import org.springframework.jdbc.support.SQLStateSQLExceptionTranslator;

public class BsSQLExceptionTranslator {

	private static BsSQLExceptionTranslator instance;

	/**
	 * Default product name, so error-code translation is used unless this is set to null before
	 * the first translation.
	 */
	public static String dbName = "Oracle";

	private SQLExceptionTranslator exceptionTranslator;

	public static BsSQLExceptionTranslator getInstance() {
		if (instance == null) {
			instance = new BsSQLExceptionTranslator();
		}
		return instance;
	}

	
	public synchronized SQLExceptionTranslator getExceptionTranslator() {
		if (exceptionTranslator == null) {
			if (dbName != null) {
				// 设置根据不同类型的数据库对sqlerrorcode进行转换
				exceptionTranslator = new SQLErrorCodeSQLExceptionTranslator(dbName);
			} else {
				// 未指定数据库类型时按SQLState进行转换
				exceptionTranslator = new SQLStateSQLExceptionTranslator();
			}
		}
		return exceptionTranslator;
	}

	/**
	 * 返回错误码真实的含义。
	 * 
	 * @param ex
	 *            SQLException
	 * @return org.springframework.dao.DataAccessException
	 */
	public DataAccessException translate(String sql,SQLException ex) {
		return getExceptionTranslator().translate(null,sql, ex);
	}

	

}
