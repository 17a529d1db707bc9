/*
 * Holds process-wide and per-request state as statics. A single Spring context is set once and
 * then used for bean and database lookups. Session, action command, input parameters and request
 * IP are kept per thread through ThreadLocal fields. Pooled threads need clearSysLocalVar at the
 * end of each request so the next request does not read the previous one's values.
 */
package com.bs.restframework.context;

import com.bs.restframework.db.Database;
import com.bs.restframework.db.util.DatabaseUtil;
import com.bs.restframework.session.UserSession;
import com.bs.restframework.web.action.ActionCommand;

import java.util.Map;

import org.springframework.context.ApplicationContext;

/**
 * 全局变量类，静态非串行化
 */
public class SystemContext {

	private final static long serialVersionUID = -1789560003;
	private static ApplicationContext springCtx = null;
	/**
	 * Each ThreadLocal value is visible only to the thread that set it; other threads read null.
	 */
	private static ThreadLocal<UserSession> userSession = new ThreadLocal<UserSession>();
	private static ThreadLocal<ActionCommand> actionCommand = new ThreadLocal<ActionCommand>();
	private static ThreadLocal<Map<String,Object>> inParams = new ThreadLocal<Map<String,Object>>();
	private static ThreadLocal<String> requestIP = new ThreadLocal<String>();
	
	
	public static Map<String, Object> getInParams() {
		return inParams.get();
	}


	public static void setInParams(Map<String, Object> inParams) {
		SystemContext.inParams.set(inParams);
	}


	public static UserSession getUserSession() {
		return userSession.get();
	}


	public static void setUserSession(UserSession userSession) {
		SystemContext.userSession.set(userSession);
	}


	public static ActionCommand getActionCommand() {
		return actionCommand.get();
	}


	public static void setActionCommand(ActionCommand actionCommand) {
		SystemContext.actionCommand.set(actionCommand);
	}


	public static String getRequestIP() {
		return requestIP.get();
	}


	public static void setRequestIP(String value) {
		SystemContext.requestIP.set(value);
	}

	public static ApplicationContext getSpringCtx() {
		return springCtx;
	}

	public static void setSpringCtx(ApplicationContext springCtx) {
		// Set-once: any later call throws, even with the same context.
		if (SystemContext.springCtx == null) {
			SystemContext.springCtx = springCtx;
		} else {
			throw new IllegalArgumentException("Spring 上下文已经设置过!");
		}
	}

	/**
	 * 获取Spring容器的Bean
	 * 
	 * @param beanName
	 * @return
	 */
	public static Object getBean(final String beanName) {

		// Throws NullPointerException if SysConfiguration has not yet set the context; a bean the
		// context lacks gives null.
		return springCtx.containsBean(beanName) ? springCtx.getBean(beanName) : null;
	}

	/**
	 * 获取数据库连接
	 * 
	 * @param className
	 * @return
	 */
	public static Database getDatabase(final String className) {
		// Delegates to DatabaseUtil together with the shared Spring context.
		return DatabaseUtil.getDatabase(className, springCtx);
	}

	/**
	 * 释放资源，请执行完事务后在调用一次这个方法
	 * 
	 */
	public static void releaseResource() {
		DatabaseUtil.releaseResource();
	}

	/**
	 * 清除本地线程信息，以免发生内存泄露。
	 */
	public static void clearSysLocalVar() {
		// Setting each value to null drops the references so a reused thread starts its next
		// request empty.
		SystemContext.userSession.set(null);
		SystemContext.actionCommand.set(null);
		SystemContext.inParams.set(null);
		SystemContext.requestIP.set(null);
	}

}
