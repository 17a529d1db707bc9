package demo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.Charset;
import java.util.Map;

import org.junit.Test;

/**
 * 对 jetty 中运行的示例发送真实的HTTP请求 (mvn verify 时由 jetty-maven-plugin 启动)
 */
public class DemoIT {

	private static final String BASE = "http://127.0.0.1:8080/api/demo/";

	/**
	 * Replies are decoded as GBK, the encoding named in the XML header the demo writes.
	 */
	private static final Charset GBK = Charset.forName("GBK");

	private final HttpClient client = HttpClient.newHttpClient();

	private HttpResponse<byte[]> send(HttpRequest.Builder req) throws Exception {
		// Bodies stay as bytes so binary downloads compare exactly and text can be decoded
		// separately.
		return client.send(req.build(), HttpResponse.BodyHandlers.ofByteArray());
	}

	private HttpResponse<byte[]> get(String path) throws Exception {
		return send(HttpRequest.newBuilder(URI.create(BASE + path)));
	}

	private String text(String path) throws Exception {
		return new String(get(path).body(), GBK);
	}

	private Map<String, Object> json(String path) throws Exception {
		// Gson reads JSON numbers in a raw Map as doubles, so callers here compare only strings
		// and booleans from it.
		return new Gson().fromJson(text(path), Map.class);
	}

	@Test
	public void jsonCallBindsParametersByName() throws Exception {
		// The tags value is the URL-encoded JSON array ["a","b"], which binds to the List
		// parameter.
		HttpResponse<byte[]> rsp = get("user/hello.json?name=Li&age=20&day=2013-05-06&tags=%5B%22a%22,%22b%22%5D");
		assertTrue(rsp.headers().firstValue("Content-Type").get().startsWith("application/json"));
		// The exact text fixes the key order msg, day, age, tags and the day format yyyy-MM-dd.
		assertEquals("{\"msg\":\"Hello Li\",\"day\":\"2013-05-06\",\"age\":20,\"tags\":[\"a\",\"b\"]}", new String(rsp.body(), GBK));
		// 没有 memberaction 时使用 bean member
		assertEquals("Hello M", json("member/hello.json?name=M").get("msg"));
	}

	@Test
	public void xmlOutput() throws Exception {
		String xml = text("user/hello.xml?name=Li&age=3");
		assertTrue(xml, xml.startsWith("<?xml version=\"1.0\" encoding=\"GBK\"?>"));
		assertTrue(xml, xml.contains("<age>3</age>") && xml.contains("<msg>Hello Li</msg>"));
	}

	@Test
	public void charOutputGivesAMapAsJsonText() throws Exception {
		// The name is sent URL-encoded as UTF-8 and comes back as 李 in the GBK body.
		HttpResponse<byte[]> rsp = get("user/info.char?name=%E6%9D%8E");
		assertTrue(rsp.headers().firstValue("Content-Type").get().startsWith("text/plain"));
		assertEquals("{\"name\":\"李\"}", new String(rsp.body(), GBK));
	}

	@Test
	public void uploadThenDownload() throws Exception {
		// Five bytes, including 0 and 0xff, check that upload and download keep binary content
		// unchanged.
		byte[] content = { 'a', 0, 1, (byte) 0xff, 'z' };
		String boundary = "----demo";
		// A hand-built multipart body with one part in the __file field, the field the upload
		// action reads.
		byte[] head = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"__file\"; filename=\"a.bin\"\r\n"
				+ "Content-Type: application/x-demo\r\n\r\n").getBytes(GBK);
		byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes(GBK);
		// The pieces are copied end to end: head, then raw content, then the closing boundary.
		byte[] body = new byte[head.length + content.length + tail.length];
		System.arraycopy(head, 0, body, 0, head.length);
		System.arraycopy(content, 0, body, head.length, content.length);
		System.arraycopy(tail, 0, body, head.length + content.length, tail.length);
		String up = new String(send(HttpRequest.newBuilder(URI.create(BASE + "user/upload.file"))
				.header("Content-Type", "multipart/form-data; boundary=" + boundary)
				.POST(HttpRequest.BodyPublishers.ofByteArray(body))).body(), GBK);
		// size 5 matches the content length.
		assertEquals("{\"fileName\":\"a.bin\",\"size\":5,\"contentType\":\"application/x-demo\"}", up);

		HttpResponse<byte[]> down = get("user/download.file?name=a.bin");
		assertArrayEquals(content, down.body());
		assertEquals("attachment;filename=\"a.bin\"", down.headers().firstValue("Content-Disposition").get());
	}

	@Test
	public void viewsForwardAndRedirect() throws Exception {
		String view = text("user/show.view?name=Vw");
		// show.view renders the page directly, so the name appears without a method result.
		assertTrue(view, view.contains("name=Vw") && !view.contains("result: name=Vw"));
		// .do 先执行 info，页面显示方法返回的结果
		assertTrue(text("user/info.do?name=Do").contains("result: name=Do"));
		HttpResponse<byte[]> rsp = get("user/go.do?name=Li");
		// go.do answers 302, and Location carries the parameters as a query string.
		assertEquals(302, rsp.statusCode());
		assertTrue(rsp.headers().firstValue("Location").get().endsWith("/api/demo/user/show.view?name=Li"));
		// 参数值编码后重定向，页面得到原值
		rsp = get("user/go.do?name=%E6%9D%8E%20Si%26x");
		String location = rsp.headers().firstValue("Location").get();
		// The space becomes + and & becomes %26, so the whole value stays one parameter.
		assertTrue(location, location.endsWith("/show.view?name=%E6%9D%8E+Si%26x"));
		// This page is decoded as UTF-8, unlike the GBK replies above.
		assertTrue(new String(send(HttpRequest.newBuilder(URI.create(location))).body(), "UTF-8").contains("name=李 Si&x"));
	}

	@Test
	public void errorsAnswerWithOpError() throws Exception {
		// Failures still return a body, with an opERROR_Message field; a bad int such as age=abc
		// is named in the message.
		assertTrue(json("user/fail.json").get("opERROR_Message").toString().startsWith("示例错误"));
		assertTrue(json("user/hello.json?age=abc").get("opERROR_Message").toString().contains("abc"));
		assertTrue(text("user/fail.xml").contains("<opERROR>"));
		// A path with no matching service bean is reported the same way.
		assertTrue(json("nobean/hello.json").get("opERROR_Message").toString().startsWith("未定义[hello]方法的服务类!"));
	}

	@Test
	public void sessionIsFoundAgainByToken() throws Exception {
		String token = (String) json("user/login.json?name=Li").get("Token");
		Map<String, Object> me = json("user/me.json?Token=" + token);
		assertEquals(token, me.get("Token"));
		assertEquals("Li", me.get("userName"));
		assertEquals(Boolean.TRUE, me.get("login"));

		// An unknown Token is not adopted: a new session with its own id and no user comes back.
		Map<String, Object> other = json("user/me.json?Token=unknown");
		assertNotEquals("unknown", other.get("Token"));
		assertEquals(null, other.get("userName"));
	}
}
