/*
 * Routes a Struts request to a bean method named by the request, holding each request's state in
 * static ThreadLocal slots. execute builds an ActionCommand from the current servlet request and
 * publishes it to the system context and to these slots. For a "file" request it copies the upload
 * slots into the parameters. It then finds the target bean, invokes the method by reflection and
 * wraps any result as a ResultModle before RenderTargetView renders it. The slots are static, so
 * the static and instance accessors share one value per thread. clearThreadLocal has to run when a
 * request ends, because pooled threads keep their values.
 */
package com.bs.restframework.web.dispatcher.structs;

import com.bs.restframework.context.util.SystemContextUtil;
import com.bs.restframework.util.BeanReflectUtil;
import com.bs.restframework.web.action.ActionCommand;
import com.bs.restframework.web.result.ResultModle;
import com.opensymphony.xwork2.ActionContext;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.StrutsStatics;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <b>功能：</b>各类服务请求响应实现<br>
 */
public class ServiceDispatcher {

	private static Logger log = LoggerFactory.getLogger(ServiceDispatcher.class);

	// 保存web请求信息对象
	private static ThreadLocal<ActionCommand> actionCommand = new ThreadLocal<ActionCommand>();

	/**
	 * Per-thread slot that is only reset here; this class never reads it during execute.
	 */
	private static ThreadLocal<String> __targetView = new ThreadLocal<String>();

	private static ThreadLocal<String> __outContentType = new ThreadLocal<String>();

	private static ThreadLocal<String> __fileContentType = new ThreadLocal<String>();

	private static ThreadLocal<String> __fileFileName = new ThreadLocal<String>();

	/**
	 * Uploaded file for this thread; execute copies it into the parameters under "file" only when
	 * the postfix is "file".
	 */
	private static ThreadLocal<File> __file = new ThreadLocal<File>();

	private static ThreadLocal<String> __redirectParams = new ThreadLocal<String>();

	private static ThreadLocal<InputStream> __outStream = new ThreadLocal<InputStream>();

	private static ThreadLocal<ResultModle> __resultModle = new ThreadLocal<ResultModle>();

	/**
	 * Holds the map that getParams returned during execute; clearThreadLocal calls clear() on that
	 * map before unsetting the slot, so the map's contents are emptied, not only the reference
	 * dropped.
	 */
	private static ThreadLocal<Map<String, Object>> __ips = new ThreadLocal<Map<String, Object>>();

	public Map<String, Object> get__ips() {
		return __ips.get();
	}

	public void set__ips(Map<String, Object> value) {
		__ips.set(value);
	}

	public static ActionCommand getActionCommand() {
		return ServiceDispatcher.actionCommand.get();
	}

	public void setActionCommand(ActionCommand value) {
		ServiceDispatcher.actionCommand.set(value);
	}

	public String get__targetView() {
		return ServiceDispatcher.__targetView.get();
	}

	public static void set__targetView(String value) {
		ServiceDispatcher.__targetView.set(value);
	}

	public static String get__fileContentType() {
		return ServiceDispatcher.__fileContentType.get();
	}

	public void set__fileContentType(String value) {
		ServiceDispatcher.__fileContentType.set(value);
	}

	public String get__outContentType() {
		return ServiceDispatcher.__outContentType.get();
	}

	public static void set__outContentType(String value) {
		ServiceDispatcher.__outContentType.set(value);
	}

	public String get__fileFileName() {
		return ServiceDispatcher.__fileFileName.get();
	}

	public void set__fileFileName(String value) {
		ServiceDispatcher.__fileFileName.set(value);
	}

	/**
	 * Static variant that writes the same slot as set__fileFileName, for callers without an
	 * instance.
	 */
	public static void set__fileFileName2(String value) {
		ServiceDispatcher.__fileFileName.set(value);
	}
	
	public static File get__file() {
		return ServiceDispatcher.__file.get();
	}

	public void set__file(File value) {
		ServiceDispatcher.__file.set(value);
	}

	public String get__redirectParams() {
		return ServiceDispatcher.__redirectParams.get();
	}

	public static void set__redirectParams(String value) {
		ServiceDispatcher.__redirectParams.set(value);
	}

	public InputStream get__outStream() {
		return ServiceDispatcher.__outStream.get();
	}

	/**
	 * 结果以流方式返回
	 */
	public static void set__outStream(InputStream value) {
		ServiceDispatcher.__outStream.set(value);
	}

	public ResultModle get__resultModle() {
		return ServiceDispatcher.__resultModle.get();
	}

	/**
	 * Static variant of get__resultModle that reads the same per-thread slot.
	 */
	public static ResultModle get__resultModle2() {
		return ServiceDispatcher.__resultModle.get();
	}

	public static void set__resultModle(ResultModle value) {
		ServiceDispatcher.__resultModle.set(value);
	}


	/**
	 * Order matters: the command is published to the system context before the try, so later code
	 * on this thread can read it, and the thread slots are filled before any rendering reads them.
	 */
	public String execute() throws Throwable {
		ActionContext ctx = ActionContext.getContext();
		// A null context means the call is outside a Struts action invocation, so no request can
		// be obtained.
		if (ctx == null)
			throw new IllegalAccessError("无法获取Structs框架上下文对像!");
		// 获取当前线程下的Request对象
		HttpServletRequest req = (HttpServletRequest) ctx.get(StrutsStatics.HTTP_REQUEST);
		// 生成ActionCommand行为对象
		ActionCommand aCmd = new ActionCommand(req, SystemContextUtil.beanPosition);
		// 设定请求IP地址
		SystemContextUtil.getSystemContext().setRequestIP(aCmd.getRequestIP());
		// 设定请求参数
		SystemContextUtil.getSystemContext().setInParams(aCmd.getParams());
		// 设定行为对象
		SystemContextUtil.getSystemContext().setActionCommand(aCmd);
		try {
			// 保存到线程中,供全局共享
			ServiceDispatcher.actionCommand.set(aCmd);
			log.debug("请求URI:{}", aCmd.getURI());
			log.debug("请求Bean:[{}],Method:[{}]", aCmd.getBeanName(), aCmd.getMethodName());
			__ips.set(aCmd.getParams());
			// A "view" request renders straight away and never invokes a bean, though the command
			// and parameters are already stored.
			if ("view".equalsIgnoreCase(aCmd.getPostfix())) {
				return RenderTargetView.renderTarget();
			}
			if ("file".equalsIgnoreCase(aCmd.getPostfix())) {
				// These values must have been set earlier on this thread; if they were not, null
				// is stored under each key.
				aCmd.getParams().put("contentType", ServiceDispatcher.__fileContentType.get());
				aCmd.getParams().put("fileName", ServiceDispatcher.__fileFileName.get());
				aCmd.getParams().put("file", ServiceDispatcher.__file.get());
			}
			// Bean lookup: for bean name "User" it tries "useraction" first, then "user"; if both
			// are missing, null is passed on to the reflective call.
			Object target = SystemContextUtil.getSystemContext().getBean((aCmd.getBeanName() + "Action").toLowerCase());
			if (target == null) {
				target = SystemContextUtil.getSystemContext().getBean(aCmd.getBeanName().toLowerCase());
			}
			Object result = BeanReflectUtil.execute(target, aCmd.getMethodName(), aCmd.getParams(), aCmd.getFormat());// 执行方法
			// A null result leaves __resultModle untouched, so a model set during the method call
			// through set__resultModle is still rendered.
			if (result != null) {
				// 检测是否光符合resultModle规范
				ResultModle rm = null;
				// A plain return value is wrapped with a null first argument, so the renderer
				// always gets a ResultModle.
				if (result instanceof ResultModle)
					rm = (ResultModle) result;
				else
					rm = new ResultModle(null, result);
				ServiceDispatcher.__resultModle.set(rm);
			}
			return RenderTargetView.renderTarget();
		} catch (Throwable e) {
			Throwable ex = e;
			// Reflection wraps whatever the target method throws, so the inner exception is
			// unwrapped to report the method's own error.
			if (e instanceof InvocationTargetException) {
				InvocationTargetException ite = (InvocationTargetException) e;
				log.debug("服务Dispatcher InvocationTargetException bean[{}],err[{}]", aCmd.getBeanName(), ite.getTargetException().getMessage());
				ex = ite.getTargetException();
			}
			// getTargetException can be null; in that case the caught exception itself is
			// rendered.
			if (ex == null) {
				ex = (e != null ? e : new IllegalArgumentException("Unknow exception from  bsrestframework!"));
			}
			log.debug("服务Dispatcher bean[{}],err[{}]", aCmd.getBeanName(), ex.getMessage());
			return RenderTargetView.renderException(ex);
		}
	}

	/**
	 * <b>功能：</b>清除线程下所有环境变量和对像
	 */
	public static void clearThreadLocal() {
		// Slots are set to null instead of removed; the output parameters of the result model are
		// emptied as well.
		log.debug(">>>clear RequestAction local thread Var!");
		__targetView.set(null);
		__outStream.set(null);
		__outContentType.set(null);
		__fileContentType.set(null);
		__fileFileName.set(null);
		__redirectParams.set(null);
		__file.set(null);
		actionCommand.set(null);
		if (__ips.get() != null) {
			__ips.get().clear();
		}
		__ips.set(null);
		if (__resultModle.get() != null) {
			if (__resultModle.get().getOutParams() != null)
				__resultModle.get().getOutParams().clear();
			__resultModle.set(null);
		}
	}

}
