package com.bs.restframework.session;

/**
 * 
 * session的顶层父类.
 * 
 */
public interface UserSession {

	/**
	 * 保存值.
	 * 
	 * @param name
	 *            属性名称
	 * @param value
	 *            属性值
	 */
	public void addAttribute(String name, Object value);
	
	/**
	 * 获取值.
	 * 
	 * @param name
	 *            属性名称
	 * @return 属性值
	 */
	public Object getAttribute(String name);

	/**
	 * 删除值.
	 * 
	 * @param name
	 *            属性名称
	 */
	public void deleteAttribute(String name);

	/**
	 * 清除所有值.
	 */
	public void clearAttribute();

	/**
	 * 获取SESSID.
	 * 
	 * @return 属性值
	 */
	public String getSessionId();

	/**
	 * 设置SESSID.
	 * 
	 * @param newCreate
	 */
	public void setSessionId(String sessionId, String newCreate);

	/**
	 * 判断UserSession是否存在变更内容
	 * 
	 * @return true:存在变更内容 false 不存在变更内容
	 */
	public boolean isModify();
	
	/**
	 * 重置修改状态
	 */
	public void restModifyStatus();

	/**
	 * 判断是否已登录
	 * 
	 * @return 返回登录状态
	 */
	public boolean isLogin();

	/**
	 * 设置登录状态
	 * 
	 * @param bool
	 */
	public void setLoginStatus(boolean bool);

	/**
	 * 获取当前用户编号
	 * 
	 * @return the 用户编号
	 */
	public String getUserCode();

	/**
	 * 设置当前用户编号
	 * 
	 * @param userCode
	 *            the userCode to set
	 */
	public void setUserCode(String userCode);

	/**
	 * 获取当前用户名
	 * 
	 * @return the 用户名
	 */
	public String getUserName();

	/**
	 * 设置当前用户名
	 * 
	 * @param userName
	 *            the userName to set
	 */
	public void setUserName(String userName);

	/**
	 * 获取用户ID
	 * 
	 * @return the 用户ID
	 */
	public String getUserID();

	/**
	 * 设置用户ID.
	 * 
	 * @param userID
	 *            the userID to set
	 */
	public void setUserID(String userID);

	/**
	 * 获取用户类型.
	 * 
	 * @return 用户类型
	 */
	public String getUserType();

	/**
	 * 设置用户类型
	 * 
	 * @param userType
	 *            the userType to set
	 */
	public void setUserType(String userType);
}
