/*
 * Startup bean holding node settings. When Spring hands it the context, it registers that context
 * globally in SystemContext and copies beanPosition into SystemContextUtil. It also sets the
 * JVM-wide java.rmi.server.hostname property to hostIP.
 */
package com.bs.restframework.config;

import com.bs.restframework.context.SystemContext;
import com.bs.restframework.context.util.SystemContextUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 系统管理
 * 
 */

public class SysConfiguration implements ApplicationContextAware {

	private static Logger log = LoggerFactory.getLogger(SysConfiguration.class);

	// 节点IP地址
	private String hostIP = "127.0.0.1";
	/**
	 * 获取节点IP地址
	 * @return
	 */
	public String getHostIP() {
		return hostIP;
	}
	/**
	 * 设置节点IP地址
	 * @param hostIP
	 */	
	public void setHostIP(String hostIP) {
		this.hostIP = hostIP;
	}
	
	//获取bean名称位置，RMI客户端从0开始，RMI服务端默认从2开始
	private int beanPosition = 2;
	

	/**
	 * 获取bean名称位置，RMI客户端从0开始，RMI服务端默认从2开始
	 * @return
	 */
	public int getBeanPosition() {
		return beanPosition;
	}
	
	/**
	 * 设置bean名称位置，只有服务端使用（默认从2开始），客户端请设置为0
	 * @param beanPosition
	 */
	public void setBeanPosition(int beanPosition) {
		this.beanPosition = beanPosition;
	}

	public void init() {

		try {
			// Java RMI reads this property as the host name to place in exported remote
			// references. A null hostIP makes setProperty throw, which is rethrown below.
			System.setProperty("java.rmi.server.hostname", hostIP);

		} catch (Exception e) {
			throw new IllegalArgumentException("初始化创建配置类信息出错!");
		}

	}

	@Override
	public void setApplicationContext(ApplicationContext ctx) {
		//设置Spring上下文
		SystemContextUtil.getSystemContext();
		// setSpringCtx accepts only one context, so a second SysConfiguration bean or context
		// fails here.
		SystemContext.setSpringCtx(ctx);
		// The setter has already run by this callback, so the configured position, or the default
		// of 2, is what gets copied.
		SystemContextUtil.beanPosition = beanPosition;
		init();
		log.debug("初始服务器 Spring容器工厂!");
	}

}
