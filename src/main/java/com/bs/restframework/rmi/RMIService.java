/*
 * Remote entry point that runs a named method on a named bean.
 */
package com.bs.restframework.rmi;

import java.util.Map;

public interface RMIService {

	public Object executeRMI(String beanName, String method,
			Map<String, Object> params, String format);

}
