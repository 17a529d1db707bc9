/*
 * Gives action subclasses a way to call a remote bus service by bean and method name, with json as
 * the default data format.
 */
package com.bs.restframework.web.action;

import com.bs.restframework.busway.util.BusServiceUtil;
import com.bs.restframework.core.BsAssert;

import java.util.HashMap;

/**
 * 为所有的Action提供父类适配的方法。
 */
public abstract class BaseAction {
    
    public Object execRMI(String beanName,
            String method,
            HashMap<String, Object> params) {
        return execRMI(beanName,method,params,"json");
    }

    public Object execRMI(String beanName, String method, HashMap<String, Object> params,String format) {
         
        format =(format==null || "".equals(format.trim()))?"json":format;
        
        
        BsAssert.hasText(beanName, "请先设定远程服务名!");
        BsAssert.hasText(method, "执行远程服务方法名不能为空!");

        // The bean name is lower-cased, so "UserService" and "userservice" reach the same service.
        return BusServiceUtil.executeRMI(beanName.toLowerCase(), method, params, format);
    }
}
