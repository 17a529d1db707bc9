/*
 * Keeps user sessions in memcached through one static client shared by all instances, keyed by
 * session id, with entries expiring after getSessionTimeOut seconds. getUserSession loads a
 * session or creates a new one, and records in a per-thread flag whether it was loaded.
 * updateUserSession later reads that flag together with the session held in SystemContext to
 * decide whether to write the session back, so it must run after getUserSession on the same
 * thread. Memcached drops expired entries itself, so the timed cleanup does nothing.
 */
package com.bs.restframework.session.support;

import com.bs.restframework.context.SystemContext;
import com.bs.restframework.context.util.SystemContextUtil;
import com.bs.restframework.session.SessionManage;
import com.bs.restframework.session.UserSession;
import com.bs.restframework.util.GUID;

import java.io.IOException;

import net.spy.memcached.AddrUtil;
import net.spy.memcached.MemcachedClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ＜使用Cache实现Map来存储用户session实现类＞
 */
@SuppressWarnings("unchecked")
public class CacheSessionManage extends SessionManage {

	private static final long serialVersionUID = -1789560001L;

	private static Logger logger = LoggerFactory
			.getLogger(CacheSessionManage.class);

	private static MemcachedClient client = null;

	private static ThreadLocal<String> isNew = new ThreadLocal<String>();

	/**
	 * 取得client实例
	 * 
	 * @return 返回client实例
	 */
	private synchronized MemcachedClient getClient(){
		// Lazy creation is synchronized, so two threads arriving together build one client.
		if (CacheSessionManage.client == null){
			try {
				// getSingleCacheIp supplies the server address list that AddrUtil parses.
				CacheSessionManage.client = new MemcachedClient(AddrUtil.getAddresses(getSingleCacheIp()));
			} catch (IOException e) {
				e.printStackTrace();
				throw new IllegalAccessError("获取MemcachedClient失败！！！");
			}
			// flush empties the whole memcached store, so any sessions already stored there are
			// lost when this client is first created.
			CacheSessionManage.client.flush();
			return CacheSessionManage.client;
		}else{
			return CacheSessionManage.client;
		}
	}
	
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
		Object obj = null;
		if (id != null && !"".equals(id.trim())){
			// Called only to make sure the static client exists; the field is read directly below.
			getClient();
			obj = CacheSessionManage.client.get(id);
		}
		UserSession userSession = null;
		if (obj != null){
			userSession = (UserSession) obj;
			isNew.set("NO");
			SystemContextUtil.getSystemContext();
			SystemContext.setUserSession(userSession);
		}
		// A blank id yields a new session with a fresh GUID, while a non-blank id that is not
		// found in the cache yields null.
		if (userSession == null && (id == null || "".equals(id.trim()))){
			try {
				userSession = (UserSession) Class.forName(getUserSessionClassName()).newInstance();
				// 更改生成的id
				userSession.setSessionId(GUID.newGUID(), "@@bslgy");
			} catch (Exception e) {
				throw new IllegalArgumentException("创建用户状态对像出错!");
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
		if (id != null && !"".equals(id.trim())){
			getClient();
			CacheSessionManage.client.delete(id);
		}
	}

	/**
	 * 更新用户Session，更新用户的缓存时间
	 */
	@Override
	public void updateUserSession() {
		getClient();
		SystemContextUtil.getSystemContext();
		UserSession us = SystemContext.getUserSession();
		if (us == null)
			return;
		// A new session that has not been modified is never written. Each set resets the memcached
		// expiry to getSessionTimeOut seconds, so a loaded session stays alive while requests keep
		// arriving.
		if (us.isModify() || isNew.get().equals("NO")){
			CacheSessionManage.client.set(us.getSessionId(), this.getSessionTimeOut(), us);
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
		getClient();
		Object obj = null;
		if (id != null && !"".equals(id.trim())){
			obj = CacheSessionManage.client.get(id);
		}
		if (obj == null)
			return null;
		return (UserSession) obj;
	}

	/**
	 * 对用户登录状态容器进行定时处理，该功能已由cache服务内部处理
	 */
	@Override
	public void timingDisposeLoseSession() {
	}

}
