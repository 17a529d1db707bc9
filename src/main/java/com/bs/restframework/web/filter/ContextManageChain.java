/*
 * Servlet filter that, before passing a request on, resolves the caller's UserSession and stores
 * it in the system context, then always persists it and clears per-thread state afterwards.
 * Session manager settings pick the mode. In token mode the "Token" parameter identifies the
 * session, which is looked up either in the framework session manager or in an HttpSession
 * attribute named by the token. Otherwise the container's own session id is used, with the session
 * kept under the "UserSession" attribute.
 */
package com.bs.restframework.web.filter;

import com.bs.restframework.context.util.SystemContextUtil;
import com.bs.restframework.session.UserSession;
import com.bs.restframework.util.DesUtils;
import com.bs.restframework.util.GUID;
import com.bs.restframework.web.dispatcher.structs.ServiceDispatcher;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <b>功能：</b>请求拦截
 */
public class ContextManageChain implements Filter {
	/**
	 * 日志记录对象
	 */
	private static Logger log = LoggerFactory.getLogger(ContextManageChain.class);

	/**
	 * The filter holds no resources of its own, so there is nothing to release.
	 */
	@Override
	public void destroy() {

	}

	@Override
	public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain) throws IOException, ServletException {
		try {
			UserSession us = null;
			String sessionId = null;
			// "YES" selects token mode; any other value, including null, falls to the
			// container-session branch.
			if ("YES".equalsIgnoreCase(SystemContextUtil.getSessionMange().getIsToKen())) {
				log.debug("使用领牌方式获取用户状态对像 ");
				// 读取请求中的Token
				sessionId = req.getParameter("Token");
				if ("NO".equalsIgnoreCase(SystemContextUtil.getSessionMange().getIsSystem())) {
					// With an empty token, the new id is the hex form of the first ten characters
					// of one GUID, followed by a second full GUID; getUserSession("") must return
					// a non-null session, since setSessionId is called on it.
					log.debug("从架构Session管理对像中还原 ");
					// 从架构Session管理对像中还原
					if (sessionId == null || "".equals(sessionId.trim())) {
						// 创建新Session
						sessionId = DesUtils.byteArr2HexStr(GUID.newGUID().substring(0, 10).getBytes()) + GUID.newGUID();
						// 生成一个新的UserSession
						us = SystemContextUtil.getSessionMange().getUserSession("");
						// 设置sessionId
						us.setSessionId(sessionId, "@@bslgy");
						log.debug("创建新Session其ID={}", us.getSessionId());
					} else {
						// 查询是否存在
						us = SystemContextUtil.getSessionMange().getUserSession(sessionId);
						// A token that matches no session gets a freshly built id; the old token
						// is only logged.
						if (us == null) {
							// 新的SessionID
							String rsessionId = DesUtils.byteArr2HexStr(GUID.newGUID().substring(0, 10).getBytes()) + GUID.newGUID();
							log.debug("SessionID=" + sessionId + "已过期！新创建SessionId={}", rsessionId);
							// 生成一个新的UserSession
							us = SystemContextUtil.getSessionMange().getUserSession("");
							// 设置sessionId
							us.setSessionId(rsessionId, "@@bslgy");
							log.debug("过期创建新Session其ID={}", us.getSessionId());
						}
					}
				} else {
					// The session is stored under its own id as the attribute name, so one
					// HttpSession can hold several token sessions; the setAttribute at the end
					// runs for both new and found sessions.
					log.debug("从J2EE的Session管理对像中还原 ");
					// 从J2EE的Session管理对像中还原
					if (sessionId == null || "".equals(sessionId.trim())) {
						// 创建新Session
						sessionId = DesUtils.byteArr2HexStr(GUID.newGUID().substring(0, 10).getBytes()) + GUID.newGUID();
						// 生成一个新的UserSession
						us = SystemContextUtil.getSessionMange().getUserSession("");
						// 设置sessionId
						us.setSessionId(sessionId, "@@bslgy");
						log.debug("创建新Session其ID={}", us.getSessionId());
					} else {
						// 查询是否存在
						us = (UserSession) ((HttpServletRequest) req).getSession().getAttribute(sessionId);
						// Same expiry handling as the framework branch, but the lookup goes to the
						// HttpSession.
						if (us == null) {
							// 新的SessionID
							String rsessionId = DesUtils.byteArr2HexStr(GUID.newGUID().substring(0, 10).getBytes()) + GUID.newGUID();
							log.debug("SessionID=" + sessionId + "已过期！新创建SessionId={}", rsessionId);
							// 生成一个新的UserSession
							us = SystemContextUtil.getSessionMange().getUserSession("");
							// 设置sessionId
							us.setSessionId(rsessionId, "@@bslgy");
							log.debug("过期创建新Session其ID={}", us.getSessionId());
						}
					}
					// 设置到J2EE的Session对象
					((HttpServletRequest) req).getSession().setAttribute(us.getSessionId(), us);
				}
				// 设置到系统变量中
				SystemContextUtil.getSystemContext().setUserSession(us);
			} else {
				// In this mode the container session id becomes the UserSession id, and the
				// attribute is written only when a new session is created.
				log.debug("使用传统J2EE模式Session方式获取用户状态对像 ");
				// 取得传统Session
				sessionId = ((HttpServletRequest) req).getSession().getId();
				log.debug("从HttpServletRequest获取SessionID={}", sessionId);
				// 查询是否存在
				us = (UserSession) ((HttpServletRequest) req).getSession().getAttribute("UserSession");
				if (us == null) {
					// 创建新Session
					log.debug("SessionID={}已过期或未创建!重新创建", sessionId);
					// 生成一个新的UserSession
					us = SystemContextUtil.getSessionMange().getUserSession("");
					// 设置sessionId
					us.setSessionId(sessionId, "@@bslgy");
					log.debug("创建新Session其ID={}", us.getSessionId());
					// 设置到web_session对象
					((HttpServletRequest) req).getSession().setAttribute("UserSession", us);
				}
				// 设置到线程中,以便共享
				SystemContextUtil.getSystemContext().setUserSession(us);
			}
			chain.doFilter(req, resp);
		} catch (Exception e) {
			// The error is printed and rethrown, and the finally block still runs.
			e.printStackTrace();
			// 交给容器返回错误响应
			throw e;
		} finally {
			// This log call reads the thread's session, so setUserSession must have run earlier;
			// updateUserSession is called before the resources and thread variables are cleared.
			log.debug("存储请求后Session其ID={}", SystemContextUtil.getSystemContext().getUserSession().getSessionId());
			// 更新Session
			SystemContextUtil.getSessionMange().updateUserSession();
			// 释放资源
			SystemContextUtil.getSystemContext().releaseResource();
			// 清理线程变量
			ServiceDispatcher.clearThreadLocal();
			// 清理系统变量
			SystemContextUtil.getSystemContext().clearSysLocalVar();
		}
	}

	/**
	 * Needs no configuration, so initialisation does nothing.
	 */
	@Override
	public void init(FilterConfig arg0) throws ServletException {

	}

}
