/*
 * Runs a bean method on a remote node chosen at random. It first picks a node name for the bean
 * from BusConfiguration. It then looks up a Spring bean by that node name, casts it to RMIService
 * and delegates the call with the given format. Before the first call, BusConfiguration must have
 * registered itself through its setApplicationContext.
 */
package com.bs.restframework.busway.util;

import com.bs.restframework.busway.config.BusConfiguration;
import com.bs.restframework.context.SystemContext;
import com.bs.restframework.context.util.SystemContextUtil;
import com.bs.restframework.rmi.RMIService;

import java.util.HashMap;
import java.util.List;

/**
 * 总线服务工具类，提供远程服务器调用服务
 * 说明：该服务没有安全控制，请在应用层做安全控制，建议把bus的服务和外部提供的请求服务尽量分离
 *
 */
public class BusServiceUtil {

	//总线配置对象
	public static BusConfiguration busConfiguration;
	
	
	/**
	 * 提供给服务器总线节点使用的方法，根据Bean名查找到对应服务器上的bean，并执行方法
	 * @param beanName Spring中Bean名称
	 * @param method bean中的方法
	 * @param params 执行方法参数
	 * @param format 数据格式，为空时使用json
	 * @return 返回为方法中的真实值(真实值指：把字符串转换为了真实对象值)
	 * @throws IllegalArgumentException
	 */
	public static Object executeRMI(String beanName,String method,HashMap<String, Object> params,String format){

		// Null or blank format falls back to "json".
		if(format==null || "".equals(format.trim()))format = "json";
		String rmiName = getRMIName(beanName.toLowerCase());
		SystemContextUtil.getSystemContext();
		// If no bean has the node name, getBean gives null and the call below fails inside the try
		// block, so the failure surfaces as IllegalArgumentException.
		RMIService rmiService = (RMIService) SystemContext.getBean(rmiName);

		try {
			return rmiService.executeRMI(beanName,method,params,format);
		} catch (Exception e) {
			// Any failure is wrapped with its cause as IllegalArgumentException.
			throw new IllegalArgumentException(e);
		}
	}
	
	public static Object executeRMI(String beanName,String method,HashMap<String, Object> params){
		
		return BusServiceUtil.executeRMI(beanName, method, params, "json");
		
	}
	
	/**
	 * 根据Bean的名获取节点列表对应的名称
	 * @param beanName
	 * @return
	 */
	private static String getRMIName(String beanName){
		
		
		List<String> svrList  = null;
		// Beans absent from the routing map, or a missing map, fall back to every node in busList.
		if(busConfiguration.getSortMapBusItemList() == null){ //检查是不是该配置文件包含这个bean
			svrList = busConfiguration.getBusList();
		}else{
			svrList = busConfiguration.getSortMapBusItemList().get(beanName);
			if(svrList ==null){ //检查是不是该配置文件包含这个bean
				svrList = busConfiguration.getBusList();
			}
		}
		
		// Math.random() lies in [0,1), so the index is 0 to size-1; with 3 nodes, 0.7 gives
		// (int)2.1 = 2. An empty list makes get(0) throw.
		int i = (int)(Math.random() * svrList.size()); //根据长度随机获取节点,进行负载均衡处理
		return svrList.get(i);
	}
	
	
	
	
}
