/*
 * Checks what RenderTargetView.renderTarget chooses from the request suffix and result, reading
 * the output it leaves in the ServiceDispatcher's per-thread state. A null result gives a jsp
 * target named after the path for .do, and an empty text stream for .char and .file. A redirect
 * has its parameters URL-encoded into a query string.
 */
package com.bs.restframework.web;

import static org.junit.Assert.assertEquals;

import com.bs.restframework.web.action.ActionCommand;
import com.bs.restframework.web.dispatcher.structs.RenderTargetView;
import com.bs.restframework.web.dispatcher.structs.ServiceDispatcher;
import com.bs.restframework.web.result.ResultModle;
import com.bs.restframework.web.result.ResultType;

import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.util.StreamUtils;

/**
 * 按请求后缀渲染 ServiceDispatcher 得到的结果
 */
public class RenderTargetViewTest {

	private final ServiceDispatcher dispatcher = new ServiceDispatcher();

	@After
	public void clear() {
		// Without clearing, the dispatcher's per-thread fields would carry into the next test.
		ServiceDispatcher.clearThreadLocal();
	}

	/** 渲染 uri 的结果 rm，返回结果名 */
	private String render(String uri, ResultModle rm) throws Exception {
		dispatcher.setActionCommand(new ActionCommand(new MockHttpServletRequest("GET", uri), 2));
		// renderTarget reads the command and result set here, so both must be set before calling
		// it.
		ServiceDispatcher.set__resultModle(rm);
		return RenderTargetView.renderTarget();
	}

	private String out() throws Exception {
		return StreamUtils.copyToString(dispatcher.get__outStream(), Charset.forName(RenderTargetView.CHARSET));
	}

	@Test
	public void aMethodWithoutResultIsRendered() throws Exception {
		assertEquals("jsp", render("/api/demo/user/save.do", null));
		// The target is the path without its leading slash or suffix.
		assertEquals("api/demo/user/save", dispatcher.get__targetView());
		assertEquals("stringStream", render("/api/demo/user/save.char", null));
		assertEquals("", out());
		assertEquals("stringStream", render("/api/demo/user/upload.file", null));
		assertEquals("", out());
	}

	@Test
	public void redirectParametersAreEncoded() throws Exception {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("name", "李 四&x");
		params.put("none", null);
		assertEquals("redirect", render("/api/demo/user/go.do", new ResultModle(ResultType.OUTPUT_REDIRECT, "/a.view", params)));
		// The space becomes +, & becomes %26, the Chinese text is UTF-8 percent-encoded, and a
		// null value gives an empty one.
		assertEquals("?name=%E6%9D%8E+%E5%9B%9B%26x&none=", dispatcher.get__redirectParams());
		render("/api/demo/user/go.do", new ResultModle(ResultType.OUTPUT_REDIRECT, "/a.view", (Object) null));
		// A null parameter map gives an empty string, not a lone ?.
		assertEquals("", dispatcher.get__redirectParams());
	}
}
