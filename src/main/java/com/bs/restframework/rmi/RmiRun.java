/*
 * Starts a standalone server from the classpath Spring configuration named by args[0].
 */
package com.bs.restframework.rmi;

import org.springframework.context.support.ClassPathXmlApplicationContext;

public class RmiRun {

	/**
	 * args[0]:类路径下的spring配置文件
	 * */
	public static void main(String[] args) {
		
		
		new ClassPathXmlApplicationContext(args[0]);
		
	}

}
