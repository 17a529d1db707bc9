/*
 * Static access point to one shared SystemContext, a session manager, and beans or data sources
 * looked up by name. getSystemContext creates the context on first use, and each lookup calls it
 * before delegating to SystemContext's static methods. The session manager stays null until it is
 * set.
 */
package com.bs.restframework.context.util;

import com.bs.restframework.context.SystemContext;
import com.bs.restframework.db.Database;
import com.bs.restframework.session.SessionManage;

public class SystemContextUtil {
	private static SessionManage sessionMange;
	private static SystemContext systemContext = null;
	/**
	 * Bean位置
	 */
	public static int beanPosition = 2;
	public static SystemContext getSystemContext(){
		if(systemContext==null){
			systemContext = new SystemContext();
		}
		return systemContext;
	}
	public static SessionManage getSessionMange() {
		return sessionMange;
	}
	public static void setSessionMange(SessionManage sessionMange) {
		SystemContextUtil.sessionMange = sessionMange;
	}
	/**
	 * 获取数据源对象
	 * @param className
	 * @return
	 */
	public static Database getDatabase(String className){
		getSystemContext();
		return SystemContext.getDatabase(className);
	}
	/**
	 * 获取数据源对象
	 * @param table
	 * @return
	 */
	public static Database getDatabase(Object table){
		getSystemContext();
		// The lookup key is Class.toString(), not the plain class name: a String argument gives
		// "class java.lang.String".
		return SystemContext.getDatabase(table.getClass().toString());
	}
	public static Object getBean(String beanName){
		getSystemContext();
		return SystemContext.getBean(beanName);
	}
}
