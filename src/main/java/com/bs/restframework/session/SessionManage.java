package com.bs.restframework.session;

import java.util.List;

/**
 * Session管理器.
 * 
 * 
 */
public abstract class SessionManage {

	/**
	 * UserSession类全路径名称
	 */
	private String userSessionClassName;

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
	private List<String> MultiCacheIp;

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
	 * 设置isToKen
	 * 
	 * @param isToKen
	 *            the isToKen to set
	 */
	public void setIsToKen(String isToKen) {
		// YES or NO by convention, default YES. The value is stored without checking.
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
		// YES or NO by convention, default NO. The value is stored without checking.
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
		return MultiCacheIp;
	}

	/**
	 * the multiCacheIp to set
	 */
	public void setMultiCacheIp(List<String> multiCacheIp) {
		// Stores the caller's list reference. Later changes to that list are seen here.
		MultiCacheIp = multiCacheIp;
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
		// SessionConfiguration.init copies its own value in here. Both classes default to 1800.
		this.sessionTimeOut = sessionTimeOut;
	}

	/**
	 * 依据ID获取session
	 * 
	 * @param userSessionId
	 * @return
	 */
	public UserSession getUserSession(String userSessionId) {
		// Returns null unless a subclass overrides it, so callers must handle null.
		return null;
	}

	/**
	 * 删除session
	 * 
	 * @param sessionId
	 */
	public void deleteUserSession(String sessionId) {

	}

	/**
	 * 更新session
	 */
	public void updateUserSession() {
	}

	/**
	 * 检查cacheWrite回来的SessionId是否正确，如果能获取到返回此对像，否则返回为空
	 * 
	 * @param cacheWriteSessionId
	 * @return
	 */
	public UserSession checkSessionId(String cacheWriteSessionId) {
		// Returns null unless a subclass overrides it. Null means the id did not match a session.
		return null;
	}

	/**
	 * 定时去处理掉失效的session.
	 */
	public void timingDisposeLoseSession() {

	}

}
