package com.bs.restframework.session.support;

import com.bs.restframework.session.UserSession;
import com.bs.restframework.util.GUID;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 用户鉴权信息对象
 */
public class DefaultUserSession implements UserSession, Serializable {

	private static final long serialVersionUID = -1789560002L;

	private Map<String, Object> attribute = new HashMap<String, Object>();

	private String sessionId = null;

	private boolean isLogin = false;

	private boolean isModify = false;

	private String userType = null;

	private String userCode = null;

	private String userName = null;

	private String userId = null;

	/**
	 * A session built with no argument gets a fresh GUID as its id.
	 */
	public DefaultUserSession() {
		this.sessionId = GUID.newGUID();
	}

	/**
	 * 创建一个用户鉴权信息对象
	 * 
	 * @param id
	 *            SessionID
	 */
	public DefaultUserSession(String id) {
		this.sessionId = id;
	}

	/**
	 * 添加一个用户属性对象
	 * 
	 * @param name
	 *            属性名
	 * @param value
	 *            传递的字串或对象
	 */
	@Override
	public void addAttribute(String name, Object value) {
		this.attribute.put(name, value);
		// Every mutator sets isModify so the session managers know to store the object again.
		isModify = true;
	}

	/**
	 * 通过属性获取对象
	 * 
	 * @param name
	 *            属性名
	 * @return 传递的字串或对象
	 */
	@Override
	public Object getAttribute(String name) {
		return this.attribute.get(name);
	}

	/**
	 * 清除一个属性对象
	 * 
	 * @param name
	 *            属性名
	 */
	@Override
	public void deleteAttribute(String name) {
		this.attribute.remove(name);
		isModify = true;
	}

	/**
	 * 清除所有属性对象
	 * 
	 */
	@Override
	public void clearAttribute() {
		this.attribute.clear();
		isModify = true;
	}

	/**
	 * @return Returns the sessionId.
	 */
	@Override
	public String getSessionId() {
		return sessionId;
	}

	/**
	 * @param id
	 *            The SessionId to set.
	 * @param pwd
	 *            only a matching value lets the SessionId be changed.
	 */
	@Override
	public void setSessionId(String id, String pwd) {
		// The id changes only when pwd is exactly "@@bslgy"; any other value is ignored without an
		// error.
		if ("@@bslgy".equals(pwd))
			this.sessionId = id;
	}

	/**
	 * @return Returns the isModify.
	 */
	@Override
	public boolean isModify() {
		return isModify;
	}

	/**
	 * @return Returns the isLogin.
	 */
	@Override
	public boolean isLogin() {
		return isLogin;
	}

	/**
	 * @param value
	 *            The isLogin to set.
	 */
	@Override
	public void setLoginStatus(boolean value) {
		this.isLogin = value;
		isModify = true;
	}

	/**
	 * @return Returns the userCode.
	 */
	@Override
	public String getUserCode() {
		return userCode;
	}

	/**
	 * @param value
	 *            The userCode to set.
	 */
	@Override
	public void setUserCode(String value) {
		this.userCode = value;
		isModify = true;
	}

	/**
	 * @return Returns the userName.
	 */
	@Override
	public String getUserName() {
		return userName;
	}

	/**
	 * @param userName
	 *            The userName to set.
	 */
	@Override
	public void setUserName(String userName) {
		this.userName = userName;
		isModify = true;
	}

	/**
	 * @return Returns the userId.
	 */
	@Override
	public String getUserID() {
		return this.userId;
	}

	/**
	 * @param value
	 *            The userId to set.
	 */
	@Override
	public void setUserID(String value) {
		this.userId = value;
		isModify = true;
	}

	/**
	 * @return Returns the userType.
	 */
	@Override
	public String getUserType() {
		return userType;
	}

	/**
	 * @param value
	 *            The userType to set.
	 */
	@Override
	public void setUserType(String value) {
		this.userType = value;
		isModify = true;
	}

	/**
	 * 重置修改状态，重置后对像将不会在序列化中存在下来
	 */
	@Override
	public void restModifyStatus() {
		// After a reset, the managers store this object again only when it is already loaded or a
		// later change marks it modified.
		isModify = false;
	}

}
