/*
 * Holds user sessions as attributes of the servlet HttpSession, which is reached through the
 * Struts ActionContext of the current request. Only getUserSession does any work: the delete,
 * update and timed-cleanup methods do nothing, and checkSessionId always returns null.
 */
package com.bs.restframework.session.support;

import com.bs.restframework.session.SessionManage;
import com.bs.restframework.session.UserSession;
import com.bs.restframework.util.GUID;
import com.opensymphony.xwork2.ActionContext;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.StrutsStatics;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ＜使用HttpSession管理用户状态的管理器＞
 * <p>
 * 这种管理实际中由HttpSession管理类管理
 */
public class SystemSessionManage extends SessionManage {

	private static final long serialVersionUID = -17895623001L;

	private static Logger logger = LoggerFactory
			.getLogger(SystemSessionManage.class);

	/**
	 * 取得用户状态对象
	 * 
	 * @param id
	 *            串
	 * @return 用户状态对象
	 */
	@Override
	public UserSession getUserSession(String id) {
		logger.debug("从系统session管理中获取Id为【{}】的UserSession对像!", id);
		UserSession userSession = null;
		// A blank id yields a new session with a fresh GUID, without touching the HttpSession.
		if (id == null || "".equals(id.trim()))
		{
			try {
				userSession = (UserSession) Class.forName(
						getUserSessionClassName()).newInstance();
				// 修改生成的id
				userSession.setSessionId(GUID.newGUID(), "@@bslgy");
			} catch (Exception e) {
				throw new IllegalArgumentException("创建用户状态对像出错!");// throw 把异常吃掉了
			}
		} else {
			ActionContext ct = ActionContext.getContext();
			if (ct == null){
				throw new IllegalAccessError("无法获取Structs框架上下文对像!");
			}
			// This must run inside a Struts action. getSession() creates an HttpSession if the
			// request has none.
			HttpServletRequest request = (HttpServletRequest) ct.get(StrutsStatics.HTTP_REQUEST);

			Object objUs = request.getSession().getAttribute(id);
			if (objUs != null){
				userSession = (UserSession) objUs;
			}else{
				// When nothing is found, a new instance is returned that keeps whatever id its
				// no-argument constructor gives rather than the requested id, and it is not stored
				// in the HttpSession here.
				try {
					userSession = (UserSession) Class.forName(
							getUserSessionClassName()).newInstance();
				} catch (Exception e) {
					throw new IllegalArgumentException("创建用户状态对像出错!");// throw 把异常吃掉了
				}
			}
		}
		return userSession;
	}

	/**
	 * 删除指定id的用户状态
	 * 
	 * @param id
	 *            串
	 */
	@Override
	public void deleteUserSession(String id) {

	}

	/**
	 * 更新用户Session.
	 */
	@Override
	public void updateUserSession() {

	}

	/**
	 * 检查id对应的用户是否存在
	 * 
	 * @param id
	 *            参与比较的id
	 * @return 本管理器总是返回null
	 */
	@Override
	public UserSession checkSessionId(String id) {
		return null;
	}

	/**
	 * 对用户登录状态容器进行定时处理
	 */
	@Override
	public void timingDisposeLoseSession() {
	}

}
