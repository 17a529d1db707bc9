/*
 * Decides how an action's outcome is written, using the request command and result model held by
 * ServiceDispatcher, and records the decision through its setters. The result is one of: a view
 * path, a redirect with a query string, or an input stream with an optional content type and file
 * name. renderTarget first lets a result type that differs from the URI postfix take over through
 * renderByResultType, and otherwise follows the postfix. The returned string names the output
 * kind. renderException writes an error map in the request's format or rethrows the failure.
 */
package com.bs.restframework.web.dispatcher.structs;

import com.bs.restframework.adaptive.util.DataAdaptiveUtil;
import com.bs.restframework.web.action.ActionCommand;
import com.bs.restframework.web.result.ResultModle;

import java.io.ByteArrayInputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RenderTargetView {

	private static Logger log = LoggerFactory.getLogger(RenderTargetView.class);

	/**
	 * GBK is used for every text stream and for download file names. Redirect query parameters use
	 * UTF-8 instead.
	 */
	public static final String CHARSET = "gbk";

	// 按结果对象指定的输出类型渲染。
	private static String renderByResultType(ActionCommand aCmd, ResultModle rm,
			String type) throws Exception {
		// When no branch applies, the given type is returned unchanged and no output is set.
		if ("jsonStream".equalsIgnoreCase(type)) {
			renderDataStream(rm, "json");
		} else if ("jsp".equalsIgnoreCase(type)) {
			if (rm.getViewTarget() != null) {
				// A target starting with "/" is used as given. Otherwise it is prefixed with
				// prePath, e.g. "edit" under "mod/sub/user/" becomes "mod/sub/user/edit". The
				// target must not be empty here.
				if (rm.getViewTarget().substring(0, 1).equalsIgnoreCase("/")) {
					ServiceDispatcher.set__targetView(rm.getViewTarget());
				} else {
					ServiceDispatcher.set__targetView(aCmd.getPrePath()+ rm.getViewTarget());
				}
			} else {
				ServiceDispatcher.set__targetView(aCmd.getPrePath()+ aCmd.getMethodName());
			}
		} else if ("stringStream".equalsIgnoreCase(type)) {
			// Output params are written as JSON when present. Otherwise the output object's
			// toString() is written, or an empty string when it is null.
			Map<String, Object> tOut = rm.getOutParams();
			if (tOut != null) {
				ServiceDispatcher
						.set__outStream(new ByteArrayInputStream(
								DataAdaptiveUtil.getDataAdaptive("json")
										.toString(tOut).getBytes(CHARSET)));
			} else {
				Object tOutObj = rm.getOutObject();
				ServiceDispatcher.set__outStream(new ByteArrayInputStream(
						(tOutObj == null ? "" : tOutObj.toString()).getBytes(CHARSET)));
			}
		} else if ("xmlStream".equalsIgnoreCase(type)) {
			renderDataStream(rm, "xml");
		} else if ("fileStream".equalsIgnoreCase(type)) {

			ServiceDispatcher.set__outContentType("application/octet-stream");
			ServiceDispatcher.set__fileFileName2(URLEncoder.encode(
					rm.getFileName(), CHARSET));
			ServiceDispatcher.set__outStream(rm.getOutStream());
			return "fileStream";
		}else if ("redirect".equals(rm.getResultType())) {
			String redirectParams = mapToRedirectParams(rm.getOutParams());
			ServiceDispatcher.set__redirectParams(redirectParams);
			ServiceDispatcher.set__targetView(rm.getViewTarget());
			return "redirect";
		}

		return type;
	}

	/**
	 * True only when the result names a type other than the postfix's own: do→jsp,
	 * json→jsonStream, xml→xmlStream, char→stringStream, file→fileStream. A "view" or unknown
	 * postfix never counts. For example, postfix json with result type "jsp" gives true.
	 */
	private static boolean isOtherResultType(String posFix, String type) {
		if (type != null && !"".equals(type.trim())) {
			if ("do".equalsIgnoreCase(posFix) && !"jsp".equalsIgnoreCase(type)) {
				return true;
			} else if ("json".equalsIgnoreCase(posFix)
					&& !"jsonStream".equalsIgnoreCase(type)) {
				return true;
			} else if ("xml".equalsIgnoreCase(posFix)
					&& !"xmlStream".equalsIgnoreCase(type)) {
				return true;
			} else if ("char".equalsIgnoreCase(posFix)
					&& !"stringStream".equalsIgnoreCase(type)) {
				return true;
			} else if ("file".equalsIgnoreCase(posFix)
					&& !"fileStream".equalsIgnoreCase(type)) {
				return true;
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * 渲染、指向目标页面
	 * 
	 * @return 输出方式
	 * @throws Exception
	 */
	public static String renderTarget() throws Exception {

		ActionCommand aCmd = ServiceDispatcher.getActionCommand();

		ResultModle rm = ServiceDispatcher.get__resultModle2();

		// A null model yields type "", which makes the check false, so rm is never dereferenced in
		// the log or the call below.
		if (isOtherResultType(aCmd.getPostfix(),
				((rm == null) ? "" : rm.getResultType()))) {
			log.debug("Request请求类型为{}输出数据格式:{}", aCmd.getPostfix(),
					rm.getResultType());
			return renderByResultType(aCmd, rm, rm.getResultType());
		}
		log.debug("Request请求输出数据格式:{}",
				(!"view".equalsIgnoreCase(aCmd.getPostfix()) && !"do".equalsIgnoreCase(aCmd.getPostfix())) ? aCmd
						.getPostfix() : "jsp");

		// json 策略。
		if ("json".equalsIgnoreCase(aCmd.getPostfix())) {
			renderDataStream(rm, "json");
			return "jsonStream";
		} else if ("view".equalsIgnoreCase(aCmd.getPostfix())) {
			// view 页面优先。
			ServiceDispatcher.set__targetView(aCmd.getPrePath()
					+ aCmd.getMethodName());
			return "jsp";
		} else if ("do".equalsIgnoreCase(aCmd.getPostfix())) {
			// A redirect result goes to the model's view target with its output params as the
			// query string.
			if (rm != null && "redirect".equals(rm.getResultType())) {
				String redirectParams = mapToRedirectParams(rm.getOutParams());
				ServiceDispatcher.set__redirectParams(redirectParams);
				ServiceDispatcher.set__targetView(rm.getViewTarget());
				return "redirect";
			}else{
				if (rm != null && rm.getViewTarget() != null) {
					if (rm.getViewTarget().substring(0, 1)
							.equalsIgnoreCase("/")) {
						ServiceDispatcher.set__targetView(rm.getViewTarget());
					} else {
						ServiceDispatcher.set__targetView(aCmd.getPrePath()
								+ rm.getViewTarget());
					}
				} else {
					ServiceDispatcher.set__targetView(aCmd.getPrePath()
							+ aCmd.getMethodName());
				}
				return "jsp";
			}
		} else if ("char".equalsIgnoreCase(aCmd.getPostfix())) {
			Map<String, Object> tOut = (rm == null) ? null : rm.getOutParams();
			if (tOut != null) {
				ServiceDispatcher
						.set__outStream(new ByteArrayInputStream(
								DataAdaptiveUtil.getDataAdaptive("json")
										.toString(tOut).getBytes(CHARSET)));
			} else {
				Object tOutObj = (rm == null) ? null : rm.getOutObject();
				ServiceDispatcher.set__outStream(new ByteArrayInputStream(
						(tOutObj == null ? "" : tOutObj.toString()).getBytes(CHARSET)));
			}
			return "stringStream";
		} else if ("xml".equalsIgnoreCase(aCmd.getPostfix())) {
			renderDataStream(rm, "xml");
			return "xmlStream";
		} else if ("file".equalsIgnoreCase(aCmd.getPostfix())) {
			// Only a null model or one with no result type reaches this branch, because any other
			// type has already been taken by the check at the top.
			if (rm != null && "fileStream".equalsIgnoreCase(rm.getResultType())) {
				ServiceDispatcher
						.set__outContentType("application/octet-stream");
				ServiceDispatcher.set__fileFileName2(URLEncoder.encode(
						rm.getFileName(), CHARSET));
				ServiceDispatcher.set__outStream(rm.getOutStream());
				return "fileStream";
			} else if (rm != null && "jsp".equalsIgnoreCase(rm.getResultType())) {
				if (rm.getViewTarget() != null) {
					if (rm.getViewTarget().substring(0, 1)
							.equalsIgnoreCase("/")) {
						ServiceDispatcher.set__targetView(rm.getViewTarget());
					} else {
						ServiceDispatcher.set__targetView(aCmd.getPrePath()
								+ rm.getViewTarget());
					}
				} else {
					ServiceDispatcher.set__targetView(aCmd.getPrePath()
							+ aCmd.getMethodName());
				}
				return "jsp";
			} else {
				// Data is written as JSON here, while the returned kind is "stringStream".
				renderDataStream(rm, "json");
				return "stringStream";
			}
		} else {
			// Any other postfix, e.g. "html", ends with an error.
			throw new IllegalAccessError("未知数据类型无法定位输出方式!");
		}

	}

	private static void renderDataStream(ResultModle rm, String type)
			throws Exception {
		// A null model produces an empty stream.
		if (rm == null) {
			ServiceDispatcher.set__outStream(new ByteArrayInputStream(""
					.getBytes(CHARSET)));
			return;
		}
		Map<String, Object> tOut = rm.getOutParams();
		if (tOut != null) {
			ServiceDispatcher
					.set__outStream(new ByteArrayInputStream(
							DataAdaptiveUtil.getDataAdaptive(type)
									.toString(tOut).getBytes(CHARSET)));
		} else {
			Object tOutObj = rm.getOutObject();
			ServiceDispatcher.set__outStream(new ByteArrayInputStream(
					DataAdaptiveUtil.getDataAdaptive(type).toString(tOutObj)
							.getBytes(CHARSET)));
		}
	}

	/**
	 * For example {id=1, name="a b"} gives "?id=1&name=a+b", with keys in map order. The last "&"
	 * is cut off.
	 */
	private static String mapToRedirectParams(Map<String, Object> map) {

		if (map == null || map.isEmpty()) {
			return "";
		}

		String rlsString = "?";
		Iterator It = map.keySet().iterator();
		Object key = null;
		Object obj = null;
		while (It.hasNext()) {
			key = It.next();
			obj = map.get(key);
			// 参数按UTF-8编码，容器按UTF-8解码查询串；空值为空串
			rlsString += URLEncoder.encode(key.toString(), StandardCharsets.UTF_8) + "="
					+ (obj == null ? "" : URLEncoder.encode(obj.toString(), StandardCharsets.UTF_8)) + "&";
		}

		if ("?".equals(rlsString.trim())) {
			return "";
		}

		return rlsString.substring(0, (rlsString.length() - 1));

	}

	public static String renderException(Throwable ex) throws Throwable {

		Throwable realException=null;
		
		// Unwraps the exception thrown by the invoked method. A wrapper without a cause is used
		// itself.
		if(ex instanceof InvocationTargetException ){
			InvocationTargetException _exobj=(InvocationTargetException) ex;
			if(_exobj.getCause()!=null){
				realException= _exobj.getCause();
			}else{
				realException=ex;
			}
		}else{
			realException=ex;
		}

		log.debug("Request Action处理出错:", ex);

		ActionCommand aCmd = ServiceDispatcher.getActionCommand();

		HashMap<String, Object> errData =new HashMap<String, Object>();
		
		log.debug("Action出错信息:{}",realException.getMessage());
		
		errData.put("opERROR", "ERR:Atcion请求处理失败，系统异常！请联系系统管理员");
		
		// replaceAll takes a regex, so the "." also matches any character. The combined text is
		// "message;causeMessage", with the cause part empty when there is no cause.
		String errMessage = realException.getMessage() == null ? "" : realException.getMessage().replaceAll("com.bs", "***");
		Throwable errCause = realException.getCause();
		errData.put("opERROR_Message", errMessage+";"+(errCause == null ? "" : errCause.getMessage()));

		
		// json 策略。
		if ("json".equalsIgnoreCase(aCmd.getPostfix())) {
			// The json, xml and char postfixes get the error map serialized (as XML for xml) and
			// all return "jsonStream". Any other postfix rethrows the unwrapped exception.
			ServiceDispatcher
					.set__outStream(new ByteArrayInputStream(DataAdaptiveUtil
							.getDataAdaptive("json").toString(errData)
							.getBytes(CHARSET)));
			return "jsonStream";
		} else if ("xml".equalsIgnoreCase(aCmd.getPostfix())) {
			ServiceDispatcher
					.set__outStream(new ByteArrayInputStream(DataAdaptiveUtil
							.getDataAdaptive("xml").toString(errData)
							.getBytes(CHARSET)));
			return "jsonStream";
		} else if ("char".equalsIgnoreCase(aCmd.getPostfix())) {
			ServiceDispatcher
					.set__outStream(new ByteArrayInputStream(DataAdaptiveUtil
							.getDataAdaptive("json").toString(errData)
							.getBytes(CHARSET)));
			return "jsonStream";
		} else {
			throw realException;
		}
	}

}
