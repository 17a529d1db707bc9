/*
 * Hands out Database objects bound to a per-thread data source. The first getDatabase on a thread
 * resolves the data source name for the given class through the getDataSource bean, looks up that
 * DataSource bean and keeps both in a thread-local DatabaseEntity. Every Database created later on
 * that thread uses the same data source and is added to the entity's list. releaseResource drops
 * the entity, so the next call on that thread resolves the data source again.
 */
package com.bs.restframework.db.util;

import com.bs.restframework.db.Database;
import com.bs.restframework.db.support.DatabaseImpl;
import com.bs.restframework.db.support.GetDataSource;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

public class DatabaseUtil {

	private static Logger logger = LoggerFactory.getLogger(DatabaseUtil.class);

	private static GetDataSource getDSName=null;
	
	// 自己手工创建的数据库Database参与的数据库连接对象
	private static ThreadLocal<DatabaseEntity> threadLocalDBEntity=new ThreadLocal<DatabaseEntity>();

	/**
	 * Writes the translator's static database name; it only takes effect if called before the
	 * translator is first built.
	 */
	public void setDbName(String value) {
		BsSQLExceptionTranslator.dbName = value;
	}

	public static  Database getDatabase(String className,ApplicationContext cxt) {

		long id = Thread.currentThread().getId();
		logger.debug("threadId:{}",id);
		
		if(getDSName==null){
			// 首次使用时从容器中获取
			getDSName=(GetDataSource) cxt.getBean("getDataSource");
		}
		
		// 获取数据库操作对象时才获取
		// 尝试获取此线程事物对象的数据库集合
		DatabaseEntity dbEntity = threadLocalDBEntity.get();
		// Only the first call on a thread consults className; later calls on the same thread reuse
		// this data source whatever class they pass.
		if (dbEntity == null) {
			dbEntity = new DatabaseEntity();
			threadLocalDBEntity.set(dbEntity);

			// 获取此服务使用的数据库名称
			String dsName=getDSName.getDataSourceName(className);
			logger.debug("服务类【{}】对应的数据库是【{}】",className,dsName);
			DataSource dbSource=(DataSource)cxt.getBean(dsName);
			// 设置数据源以及数据源名称
			dbEntity.setDbSource(dbSource);
			dbEntity.setDbName(dsName);
		}
		logger.debug("dsName:{},db{}",dbEntity.getDbName(),dbEntity.getDbSource());
		Database database = new DatabaseImpl();
		database.setDataSource(dbEntity.getDbSource());

		dbEntity.addDatabase(database);
		logger.debug("获取数据库操作对像成功!");
		return database;

	}

	/**
	 * 释放资源 这里就不考虑事物是否提交成功，只负责释放资源
	 * 
	 */
	public static void releaseResource() {

	
		DatabaseEntity dbEntity = threadLocalDBEntity.get();
		if (dbEntity == null) {
			logger.debug("本线程未使用数据源!");
			return;
		}

		logger.debug("开始释放数据库操作对像共{}个!",dbEntity.getDatabaseList().size());

		for (int i = 0; i < dbEntity.getDatabaseList().size(); i++) {
			Database database = dbEntity.getDatabaseList().get(i);
			// 清空
			database = null;
		}

		threadLocalDBEntity.set(null);
	}

}
