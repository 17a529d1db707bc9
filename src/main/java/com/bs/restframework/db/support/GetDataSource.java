/*
 * Returns the same data source name, "dataSource", for every class name.
 */
package com.bs.restframework.db.support;

/**
 * 获取数据源名称
 * 
 */
public class GetDataSource {
	public String getDataSourceName(String className){
		return "dataSource";
	}
}
