package com.bs.restframework.session;

import com.bs.restframework.context.util.SystemContextUtil;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 配置Session客户端管理器
 * 
 */
public class SessionConfiguration implements ApplicationContextAware {

	private static Logger log = LoggerFactory.getLogger(SessionConfiguration.class);

	/**
	 * UserSession类全路径名称
	 */
	private String userSessionClassName;

	/**
	 * sessionManageClassName类全路径名称
	 */
	private String sessionManageClassName;

	/**
	 * 会话超时时间
	 */
	private int sessionTimeOut = 1800;

	/**
	 * 单机CACHE(improcache)
	 */
	private String singleCacheIp;

	/**
	 * 集群机状态部署是cache(memcache)
	 */
	private List<String> multiCacheIp;

	/**
	 * 标志位(YES|NO) ，默认 是NO
	 */
	private String isSystem = "NO";

	/**
	 * 标志位 是否使用ToKen模式(YES|NO)，默认是YES
	 */
	private String isToKen = "YES";

	/**
	 * 获取isToKen
	 * 
	 * @return the isToKen
	 */
	public String getIsToKen() {
		return isToKen;
	}

	/**
	 * the isToKen to set
	 */
	public void setIsToKen(String isToKen) {
		// YES or NO by convention. The string is passed to the manager without checking.
		this.isToKen = isToKen;
	}

	/**
	 * 获取isSystem
	 * 
	 * @return the isSystem
	 */
	public String getIsSystem() {
		return isSystem;
	}

	/**
	 * the isSystem to set
	 */
	public void setIsSystem(String isSystem) {
		// YES or NO by convention, default NO. It is not validated here.
		this.isSystem = isSystem;
	}

	/**
	 * 获取singleCacheIp
	 * 
	 * @return the singleCacheIp
	 */
	public String getSingleCacheIp() {
		return singleCacheIp;
	}

	/**
	 * the singleCacheIp to set
	 */
	public void setSingleCacheIp(String singleCacheIp) {
		this.singleCacheIp = singleCacheIp;
	}

	/**
	 * 获取multiCacheIp
	 * 
	 * @return the multiCacheIp
	 */
	public List<String> getMultiCacheIp() {
		return multiCacheIp;
	}

	/**
	 * the multiCacheIp to set
	 */
	public void setMultiCacheIp(List<String> multiCacheIp) {
		// The list reference itself is handed to the manager, so later changes to it show there
		// too.
		this.multiCacheIp = multiCacheIp;
	}

	/**
	 * Get userSessionClassName.
	 * 
	 * @return userSessionClassName as String.
	 */
	public String getUserSessionClassName() {
		return userSessionClassName;
	}

	/**
	 * Set userSessionClassName.
	 * 
	 * @param userSessionClassName
	 *            the userSessionClassName to set
	 */
	public void setUserSessionClassName(String userSessionClassName) {
		this.userSessionClassName = userSessionClassName;
	}

	/**
	 * Get sessionManageClassName.
	 * 
	 * @return sessionManageClassName as String.
	 */
	public String getSessionManageClassName() {
		return sessionManageClassName;
	}

	/**
	 * Set sessionManageClassName.
	 * 
	 * @param sessionManageClassName
	 *            the sessionManageClassName to set
	 */
	public void setSessionManageClassName(String sessionManageClassName) {
		this.sessionManageClassName = sessionManageClassName;
	}

	/**
	 * Get sessionTimeOut.
	 * 
	 * @return sessionTimeOut as int.
	 */
	public int getSessionTimeOut() {
		return sessionTimeOut;
	}

	/**
	 * Set sessionTimeOut.
	 * 
	 * @param sessionTimeOut
	 *            the sessionTimeOut to set
	 */
	public void setSessionTimeOut(int sessionTimeOut) {
		// Passed unchanged to the manager in init. The default is 1800.
		this.sessionTimeOut = sessionTimeOut;
	}

	/**
	 * 设置管理器.
	 * 
	 * @throws IllegalArgumentException
	 *             创建管理器失败时抛出
	 */
	public void init() {

		try {
			// sessionManageClassName must name a SessionManage subclass with a public no-arg
			// constructor. A null or unknown name, or the wrong type, ends in the
			// IllegalArgumentException below.
			SessionManage sessionManage = (SessionManage) Class.forName(sessionManageClassName).newInstance();
			// Values are set once here. Calling this bean's setters after init does not update the
			// manager already registered.
			sessionManage.setSessionTimeOut(sessionTimeOut);
			sessionManage.setUserSessionClassName(userSessionClassName);

			sessionManage.setSingleCacheIp(singleCacheIp);
			sessionManage.setMultiCacheIp(multiCacheIp);

			sessionManage.setIsSystem(isSystem);
			sessionManage.setIsToKen(isToKen);

			// Each init call builds and registers a fresh manager instance.
			SystemContextUtil.setSessionMange(sessionManage);
		} catch (Exception e) {
			// Any failure above surfaces as this one exception with a fixed message.
			throw new IllegalArgumentException("初始化创建Session配置信息出错!");
		}

	}

	@Override
	public void setApplicationContext(ApplicationContext ctx) {
		// Spring calls this after injecting properties, so every field above is already set when
		// init runs.
		init();
		log.debug("初始服务器 Session管理中心!");
	}

}
