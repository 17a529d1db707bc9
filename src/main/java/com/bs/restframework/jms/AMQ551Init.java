/*
 * Spring bean that wires the JMS helpers. When the container hands it the context, it copies the
 * context into the static fields of the receiver and sender, and passes on the configured template
 * and destination bean names.
 */
package com.bs.restframework.jms;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 说明：这个类的命名没有遵循java命名规则，这主要为了区分中间件提示AMQ
 * 注意：如果用户想使用AMQ中间件，则在spring配置文件中加入此配置，否则不加入此配置.
 * */
public class AMQ551Init implements ApplicationContextAware{

	
	// 注意为了标示不同的jmstemplate对象，可以通过这种方式访问:(JmsTemplate) ctx.getBean("oneTemplate1");

	/**
	 * JmsTemplate对象：一个bean对像名称(必填)
	 * */
	private String jmsTemplateName;
	
	/**
	 * 消息队列的bean对像名称
	 * */
	private String destinationName;
	
	@Override
	public void setApplicationContext(ApplicationContext ctx) {

		System.out.println("===================AMQ消息接收器启动====================");
		// Spring calls this after the bean's properties are set, so both names are already
		// injected here.
		AMQ551Receiver.setCtx(ctx);
		AMQ551MsgSend.setCtx(ctx);
		AMQ551MsgSend.setDestinationName(destinationName);
		AMQ551MsgSend.setJmsTemplateName(jmsTemplateName);
		
	}

	public String getJmsTemplateName() {
		return jmsTemplateName;
	}

	public void setJmsTemplateName(String jmsTemplateName) {
		this.jmsTemplateName = jmsTemplateName;
	}

	public String getDestinationName() {
		return destinationName;
	}

	public void setDestinationName(String destinationName) {
		this.destinationName = destinationName;
	}

	
}
