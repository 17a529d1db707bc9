/*
 * Demo service whose public methods are reached by URL, with the request suffix deciding how the
 * result is rendered. Request parameters bind to method arguments by name. upload and download
 * share the in-memory files map. login and me share the UserSession bound to the request thread.
 * save and list use the database looked up by this class's name, and send and received meet
 * through the demoMessage listener bean.
 */
package demo;

import com.bs.restframework.context.SystemContext;
import com.bs.restframework.db.Database;
import com.bs.restframework.jms.AMQ551MsgSend;
import com.bs.restframework.session.UserSession;
import com.bs.restframework.web.action.BaseAction;
import com.bs.restframework.web.result.ResultModle;
import com.bs.restframework.web.result.ResultType;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 示例服务：/api/demo/user/方法.后缀
 */
public class UserAction extends BaseAction {

	// 上传的文件(文件名,内容)
	private Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();

	/**
	 * 参数按名称绑定：hello.json?name=Li&age=20&day=2013-05-06&tags=["a","b"]
	 */
	public Map<String, Object> hello(String name, int age, Date day, List<String> tags) {
		Map<String, Object> rls = new HashMap<String, Object>();
		rls.put("msg", "Hello " + name);
		rls.put("age", age);
		// A missing day binds as null and stays null here; otherwise it is printed as yyyy-MM-dd,
		// for example 2013-05-06.
		rls.put("day", day == null ? null : new SimpleDateFormat("yyyy-MM-dd").format(day));
		rls.put("tags", tags);
		return rls;
	}

	/**
	 * info.char 以JSON文本返回；info.do 转向 show.jsp
	 */
	public ResultModle info(String name) {
		Map<String, Object> rls = new HashMap<String, Object>();
		rls.put("name", name);
		// Returns the view name show with the map as its model; DemoIT shows the page printing
		// this result as result: name=Do.
		return new ResultModle("show", rls);
	}

	/**
	 * 重定向：go.do?name=Li 转到 /api/demo/user/show.view?name=Li
	 */
	public ResultModle go(String name) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("name", name);
		// The framework turns params into the query string of the redirect; a value such as 李 Si&x
		// is URL-encoded there and arrives intact.
		return new ResultModle(ResultType.OUTPUT_REDIRECT, "/api/demo/user/show.view", params);
	}

	/**
	 * 上传文件：upload.file (表单字段 __file)
	 */
	public Map<String, Object> upload(File file, String fileName, String contentType) throws IOException {
		// The whole upload is read into memory under its original name, so a second upload with
		// the same name replaces the first.
		files.put(fileName, Files.readAllBytes(file.toPath()));
		Map<String, Object> rls = new HashMap<String, Object>();
		rls.put("fileName", fileName);
		rls.put("contentType", contentType);
		// size is the stored file's length in bytes, 5 for the five-byte upload in DemoIT.
		rls.put("size", file.length());
		return rls;
	}

	/**
	 * 下载文件：download.file?name=a.txt
	 */
	public ResultModle download(String name) {
		// The two-argument ResultModle takes the name and the stream; DemoIT shows the name sent
		// back as the attachment file name.
		InputStream in = new ByteArrayInputStream(files.get(name));
		return new ResultModle(name, in);
	}

	/**
	 * 出错：fail.json
	 */
	public String fail() {
		// Always throws, so the String is never returned; the message reaches HTTP callers as
		// opERROR_Message and bus callers inside an IllegalArgumentException.
		throw new IllegalStateException("示例错误");
	}

	/**
	 * 登录，返回Token：login.json?name=Li
	 */
	public Map<String, Object> login(String name) {
		// This is the session the framework bound to the current request; after marking it logged
		// in, me returns its id as Token for later requests to pass back.
		UserSession us = SystemContext.getUserSession();
		us.setUserName(name);
		us.setLoginStatus(true);
		return me();
	}

	/**
	 * 当前用户：me.json?Token=...
	 */
	public Map<String, Object> me() {
		UserSession us = SystemContext.getUserSession();
		Map<String, Object> rls = new HashMap<String, Object>();
		// Token is the session id; a request with an unknown Token gets a new session, so userName
		// is null there.
		rls.put("Token", us.getSessionId());
		rls.put("userName", us.getUserName());
		rls.put("login", us.isLogin());
		return rls;
	}

	/**
	 * 保存一行：save.json?name=Li，返回该名称的行数(存储过程 count_user)
	 */
	public Map<String, Object> save(String name) {
		// Looking the database up by this class's name gives save and list the same key.
		Database db = SystemContext.getDatabase(getClass().getName());
		Map<String, Object> rls = new HashMap<String, Object>();
		// update returns the affected row count, 1 for this insert.
		rls.put("saved", db.update("INSERT INTO demo_user(name) VALUES(?)", name));
		// name is the only in parameter and one VARCHAR out parameter is read, so count comes back
		// as text, for example "1" after the first save of a name.
		rls.put("count", db.prepareCall("{call count_user(?, ?)}", new Object[] { name }, new int[] { Types.VARCHAR }));
		return rls;
	}

	/**
	 * 列出所有行：list.json
	 */
	public List<Map> list() {
		// Each row becomes a Map; HSQLDB reports column labels in upper case, so the name is under
		// NAME.
		return SystemContext.getDatabase(getClass().getName()).queryList(Map.class, "SELECT id, name FROM demo_user ORDER BY id");
	}

	/**
	 * 通过RMI总线调用节点上的 greetService：bus.json?name=Li
	 */
	public Object bus(String name) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("name", name);
		// The bus indexes bean names in lower case, and this call reaches greetService on node1.
		return execRMI("greetService", "greet", params);
	}

	/**
	 * 发送消息到 demoMessage：send.json?value=hi
	 */
	public String send(String value) {
		// This only hands the value to the demoMessage destination; delivery is asynchronous, so
		// received may not list it yet.
		AMQ551MsgSend.sendMsg("demoMessage", value);
		return "sent";
	}

	/**
	 * demoMessage 收到的消息：received.json
	 */
	public List<Object> received() {
		// Returns a snapshot from the listener bean, at most the latest 20 values.
		return ((DemoMessage) SystemContext.getBean("demoMessage")).getValues();
	}
}
