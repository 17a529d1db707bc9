/*
 * Pairs a data source and its name with the Database objects taken from it; addDatabase appends
 * and getDatabaseList returns the live list itself, not a copy.
 */
package com.bs.restframework.db.util;

import com.bs.restframework.db.Database;

import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

/**
 * 线程内使用的数据源信息以及取得的数据库操作对象
 */
public class DatabaseEntity {

	// 数据源
	private DataSource dbSource;

	// 数据源名称
	private String dbName;

	// 本线程取得的数据库操作对象
	private List<Database> databaseList = new ArrayList<Database>();

	public DataSource getDbSource() {
		return dbSource;
	}

	public void setDbSource(DataSource dbSource) {
		this.dbSource = dbSource;
	}

	public String getDbName() {
		return dbName;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	public void addDatabase(Database database) {
		// Nothing checks for duplicates, so adding the same object twice lists it twice.
		this.databaseList.add(database);
	}

	public List<Database> getDatabaseList() {
		return databaseList;
	}

}
