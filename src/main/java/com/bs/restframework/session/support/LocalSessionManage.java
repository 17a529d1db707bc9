/*
 * Keeps user sessions in two in-memory maps keyed by session id: one holds the session object and
 * the other its deadline in epoch milliseconds, and both are visible only within this JVM.
 * getUserSession and checkSessionId drop an entry whose deadline has passed, and getUserSession
 * pushes a live entry's deadline forward. updateUserSession stores or refreshes the session held
 * in SystemContext, using the per-thread flag set by getUserSession. timingDisposeLoseSession
 * sweeps out expired entries on a schedule.
 */
package com.bs.restframework.session.support;

import com.bs.restframework.context.SystemContext;
import com.bs.restframework.context.util.SystemContextUtil;
import com.bs.restframework.session.SessionManage;
import com.bs.restframework.session.UserSession;
import com.bs.restframework.util.GUID;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ＜使用内存Map来存储用户session实现类＞
 * <p>
 * 该类的使用注意,只能使用zk、rides这样的分布式session管理<br>
 * 否则在集群环境下会出现session共享问题
 */
public class LocalSessionManage extends SessionManage {

	private static final long serialVersionUID = -1789560001L;

	private static Logger logger = LoggerFactory
			.getLogger(LocalSessionManage.class);

	/**
	 * 用户session缓存容器<br>
	 * 该容器在集群下是不能共用的
	 */
	private ConcurrentHashMap<String, Object> sessionList = new ConcurrentHashMap<String, Object>();

	/**
	 * 用户session缓存超时容器
	 */
	private ConcurrentHashMap<String, Long> sessionListTimeOut = new ConcurrentHashMap<String, Long>();

	private static ThreadLocal<String> isNew = new ThreadLocal<String>();

	/**
	 * 取得用户状态对象
	 * 
	 * @param id
	 *            串
	 * @return 用户状态对象
	 */
	@Override
	public UserSession getUserSession(String id) {
		logger.debug("获取Id为【{}】的UserSession对像!", id);
		// ConcurrentHashMap rejects null keys, hence the null check before the lookup.
		Object obj = (id != null? sessionList.get(id) : null);
		UserSession userSession = null;
		if (obj != null){
			userSession = (UserSession) obj;
			Long timeOut = this.sessionListTimeOut.get(id);
			// A missing deadline counts as expired, while a deadline equal to the current time
			// still counts as live.
			if (!(timeOut != null && System.currentTimeMillis() <= timeOut)){
				this.sessionListTimeOut.remove(id);
				this.sessionList.remove(id);
				userSession = null;
			}else{
				// This is a sliding expiry: with a timeout of 1800 seconds, the new deadline is
				// now plus 1,800,000 ms.
				this.sessionListTimeOut.put(id, System
						.currentTimeMillis() + this.getSessionTimeOut() * 1000);
			}
			// The flag is also set when the entry was just found expired, and in that case a
			// non-blank id returns null below.
			isNew.set("NO");
		}
		if (userSession == null && (id == null || "".equals(id.trim()))){
			try {
				userSession = (UserSession) Class.forName(
						getUserSessionClassName()).newInstance();
				// 修改生成的id
				userSession.setSessionId(GUID.newGUID(), "@@bslgy");
			} catch (Exception e) {
				throw new IllegalArgumentException("创建用户状态对像出错!");// throw 把异常吃掉了
			}
			isNew.set("YES");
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
		if (this.sessionList.containsKey(id)) {
			this.sessionList.remove(id);
			this.sessionListTimeOut.remove(id);
		}
	}

	/**
	 * 更新用户Session.
	 */
	@Override
	public void updateUserSession() {
		SystemContextUtil.getSystemContext();
		UserSession us = SystemContext.getUserSession();
		if (us == null)
			return;
		// A modified session is stored again with a fresh deadline. An unmodified session loaded
		// on this thread only has its deadline extended. A new session that has not been modified
		// is not stored.
		if (us.isModify()) {
			sessionList.put(us.getSessionId(), us);
			sessionListTimeOut.put(us.getSessionId(), System
					.currentTimeMillis() + this.getSessionTimeOut() * 1000);
		} else if (isNew.get().equals("NO")) {
			sessionListTimeOut.put(us.getSessionId(), System
					.currentTimeMillis() + this.getSessionTimeOut() * 1000);
		}
	}

	/**
	 * 检查id对应的用户是否存在
	 * 
	 * @param id
	 *            参与比较的id
	 * @return 存在则返回这个用户的状态对象，否则返回null
	 */
	@Override
	public UserSession checkSessionId(String id) {
		Object obj = sessionList.get(id);
		if (obj == null)
			return null;
		Long timeOut = this.sessionListTimeOut.get(id);
		if (!(timeOut != null && System.currentTimeMillis() <= timeOut)) {
			this.sessionListTimeOut.remove(id);
			this.sessionList.remove(id);
			return null;
		}
		return (UserSession) obj;
	}

	/**
	 * 对用户登录状态容器进行定时处理
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public void timingDisposeLoseSession() {
		// The key-set iterator of ConcurrentHashMap does not throw on concurrent changes, so
		// requests can keep running during the sweep.
		Iterator Iter = sessionListTimeOut.keySet().iterator();
		while (Iter.hasNext()) {
			String key = Iter.next().toString();
			Long timeOut = this.sessionListTimeOut.get(key);
			// The deadline is removed only if no request has extended it since it was read.
			if (!(timeOut != null && System.currentTimeMillis() <= timeOut)
					&& this.sessionListTimeOut.remove(key, timeOut)) {
				// The session object is removed only after this thread has removed its deadline
				// entry.
				this.sessionList.remove(key);
			}
		}
	}

}
