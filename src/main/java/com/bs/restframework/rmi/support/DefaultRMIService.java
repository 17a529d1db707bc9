/*
 * Runs a remote call by placing the parameters in the system context, resolving the bean by name
 * and invoking the named method through reflection with the given format. On both the success and
 * the failure path, the context's local variables are cleared, its resources released and its
 * input parameters reset. Any failure is rethrown as IllegalArgumentException.
 */
package com.bs.restframework.rmi.support;

import com.bs.restframework.context.util.SystemContextUtil;
import com.bs.restframework.rmi.RMIService;
import com.bs.restframework.util.BeanReflectUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * RMI支持类.
 * 
 * 
 */
public class DefaultRMIService implements RMIService {
	/**
	 * 日志
	 */
	private static Logger log = LoggerFactory.getLogger(DefaultRMIService.class);

	public DefaultRMIService() {
		log.info("RMI服务启动.................!");
	}

	@Override
	public Object executeRMI(String beanName, String method,
			Map<String, Object> params, String format) {
		log.debug("开始执行RMIRequest executeRMI bean[{}],method[{}]", beanName, method);
		try {
			SystemContextUtil.getSystemContext().setInParams(params);

			Object target = SystemContextUtil.getSystemContext().getBean(beanName);
			Object rm = BeanReflectUtil.execute(target, method, params, format);

			SystemContextUtil.getSystemContext().clearSysLocalVar();
			SystemContextUtil.getSystemContext().releaseResource();
			log.debug("结束执行RMIReques executeRMI bean[{}],method[{}]", beanName, method);
			SystemContextUtil.getSystemContext().setInParams(null);
			return rm;

		} catch (Exception e) {

			SystemContextUtil.getSystemContext().clearSysLocalVar();
			SystemContextUtil.getSystemContext().releaseResource();
			SystemContextUtil.getSystemContext().setInParams(null);
			// If the failure is an InvocationTargetException whose cause is an Exception, the
			// cause is wrapped instead. For example, an IllegalStateException from the target
			// becomes the cause of the IllegalArgumentException, while an Error cause keeps the
			// wrapper.
			if (e instanceof InvocationTargetException && ((InvocationTargetException) e).getTargetException() instanceof Exception) {
				InvocationTargetException ite = (InvocationTargetException) e;
				e = (Exception) ite.getTargetException();
			}
			log.debug("App executeRMI bean[{}],method[{}]err", beanName, method);
			log.debug("App executeRMI bean[{}],err[{}]", beanName, e.getMessage());
			throw new IllegalArgumentException(e);
		}

	}
}
