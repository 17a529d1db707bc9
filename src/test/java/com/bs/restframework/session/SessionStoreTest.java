/*
 * Sends mock requests through ContextManageChain to show that each session manager keeps user
 * state between requests. configure rebuilds the session settings and returns the active manager,
 * and request runs one filtered request and captures the UserSession bound to it.
 * keepsLoginByToken is the shared scenario: log in, come back by Token, then get a fresh session
 * for an unknown Token. Also covered are expiry and sweeping, id length, failures that pass
 * through, and HTTP-session mode without a token.
 */
package com.bs.restframework.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bs.restframework.context.SystemContext;
import com.bs.restframework.session.service.SessionManageService;
import com.bs.restframework.session.support.LocalSessionManage;
import com.bs.restframework.web.filter.ContextManageChain;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

/**
 * 每种Session管理器经过 ContextManageChain 在两次请求之间保持用户状态
 */
public class SessionStoreTest {

	private static final String PKG = "com.bs.restframework.session.support.";

	private final ContextManageChain filter = new ContextManageChain();

	private static SessionManage configure(String manage, int timeOut, String isSystem, String isToKen) {
		SessionConfiguration cfg = new SessionConfiguration();
		cfg.setSessionManageClassName(PKG + manage);
		cfg.setUserSessionClassName(PKG + "DefaultUserSession");
		cfg.setSessionTimeOut(timeOut);
		cfg.setSingleCacheIp("127.0.0.1:11211");
		cfg.setIsSystem(isSystem);
		cfg.setIsToKen(isToKen);
		cfg.init();
		return com.bs.restframework.context.util.SystemContextUtil.getSessionMange();
	}

	/** 一次请求：token 为空时不带 Token；返回请求中看到的 UserSession */
	private UserSession request(String token, MockHttpSession session, Consumer<UserSession> action) throws Exception {
		MockHttpServletRequest req = new MockHttpServletRequest("GET", "/api/demo/user/me.json");
		if (token != null)
			req.setParameter("Token", token);
		if (session != null)
			req.setSession(session);
		// The one-element array lets the lambda hand out the session, because a captured local
		// must be effectively final.
		UserSession[] seen = new UserSession[1];
		// The chain runs the lambda as the next step, after binding this request's session to
		// SystemContext.
		filter.doFilter(req, new MockHttpServletResponse(), (rq, rs) -> {
			seen[0] = SystemContext.getUserSession();
			action.accept(seen[0]);
		});
		return seen[0];
	}

	private static Consumer<UserSession> login(String name) {
		return us -> us.setUserName(name);
	}

	private static final Consumer<UserSession> NOTHING = us -> {
	};

	/** 登录后凭 Token 找回，未知 Token 得到新的用户状态 */
	private void keepsLoginByToken(MockHttpSession session) throws Exception {
		// The new session's id is then used as the Token.
		String id = request(null, session, login("Li")).getSessionId();
		UserSession again = request(id, session, NOTHING);
		assertEquals(id, again.getSessionId());
		assertEquals("Li", again.getUserName());

		// An unknown Token gets a new session, and Li's session stays intact, as the final check
		// shows.
		UserSession other = request("unknown" + id, session, login("Wu"));
		assertNotEquals("unknown" + id, other.getSessionId());
		assertEquals("Wu", request(other.getSessionId(), session, NOTHING).getUserName());
		assertEquals("Li", request(id, session, NOTHING).getUserName());
	}

	@Test
	public void localStoreKeepsSessionByToken() throws Exception {
		configure("LocalSessionManage", 1800, "NO", "YES");
		keepsLoginByToken(null);
	}

	@Test
	public void loginStatusAloneIsKept() throws Exception {
		configure("LocalSessionManage", 1800, "NO", "YES");
		String id = request(null, null, us -> us.setLoginStatus(true)).getSessionId();
		assertTrue(request(id, null, NOTHING).isLogin());
	}

	@Test
	public void localStoreExpiresAndIsSwept() throws Exception {
		// A one-second timeout lets the test wait past expiry.
		LocalSessionManage manage = (LocalSessionManage) configure("LocalSessionManage", 1, "NO", "YES");
		String id = request(null, null, login("Li")).getSessionId();
		request(null, null, login("Wu"));
		// sessionList is read by reflection to count stored sessions directly.
		Field f = LocalSessionManage.class.getDeclaredField("sessionList");
		f.setAccessible(true);
		Map<?, ?> stored = (Map<?, ?>) f.get(manage);
		assertEquals(2, stored.size());
		// 1.1 s is past the 1 s timeout.
		Thread.sleep(1100);

		// The expired id is not honoured: a new session with no user comes back, and the store
		// then holds one entry.
		UserSession fresh = request(id, null, NOTHING);
		assertNotEquals(id, fresh.getSessionId());
		assertNull(fresh.getUserName());
		assertEquals(1, stored.size());

		// Running SessionManageService's sweep removes the remaining expired entry.
		new SessionManageService().run();
		assertEquals(0, stored.size());
	}

	@Test
	public void cacheStoreKeepsSessionByToken() throws Exception {
		configure("CacheSessionManage", 1800, "NO", "YES");
		keepsLoginByToken(null);
	}

	@Test
	public void httpSessionKeepsSessionByToken() throws Exception {
		configure("SystemSessionManage", 1800, "YES", "YES");
		keepsLoginByToken(new MockHttpSession());
	}

	@Test
	public void aNewSessionGetsItsOwnId() {
		for (String manage : new String[] { "LocalSessionManage", "CacheSessionManage", "SystemSessionManage" }) {
			// An empty token yields a new session with a 32-character id for each manager.
			String id = configure(manage, 1800, "NO", "YES").getUserSession("").getSessionId();
			assertTrue(manage, id != null && id.length() == 32);
		}
	}

	@Test(expected = IllegalStateException.class)
	public void aFailingRequestReachesTheContainer() throws Exception {
		configure("LocalSessionManage", 1800, "NO", "YES");
		// The exception thrown inside the chain is not swallowed by the filter.
		request(null, null, us -> {
			throw new IllegalStateException("示例错误");
		});
	}

	@Test
	public void httpSessionAloneKeepsSession() throws Exception {
		// With both flags NO, the servlet session holds the state, and its id is the session id.
		configure("SystemSessionManage", 1800, "NO", "NO");
		MockHttpSession session = new MockHttpSession();
		assertEquals(session.getId(), request(null, session, login("Li")).getSessionId());
		assertEquals("Li", request(null, session, NOTHING).getUserName());
		// A different servlet session sees no user.
		assertNull(request(null, new MockHttpSession(), NOTHING).getUserName());
	}
}
