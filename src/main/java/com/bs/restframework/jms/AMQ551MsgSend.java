/*
 * Sends a payload over JMS wrapped in a RestMsg that names the bean to run on arrival. The static
 * context and the template and destination bean names must be set, as the init bean does, before
 * sendMsg is called, and each send looks both beans up again by name. The RestMsg reaches the
 * message creator through a thread-local, which the creator clears once read.
 */
package com.bs.restframework.jms;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.jms.core.MessageCreator;

/**
 * 说明：这个类的命名没有遵循java命名规则，这主要为了区分中间件提示AMQ
 * 注意：如果用户想使用AMQ中间件，则在spring配置文件中加入此配置，否则不加入此配置.
 * */
public class AMQ551MsgSend{

	private static Logger log = LoggerFactory.getLogger(AMQ551MsgSend.class);
	
	private static ThreadLocal<RestMsg> __restMsg=new ThreadLocal<RestMsg>();
	
	private static ApplicationContext ctx;
	private static String jmsTemplateName;
	private static String destinationName;
	
	public static ApplicationContext getCtx() {
		return ctx;
	}

	public static void setCtx(ApplicationContext ctx) {
		AMQ551MsgSend.ctx = ctx;
	}

	public static String getJmsTemplateName() {
		return jmsTemplateName;
	}

	public static void setJmsTemplateName(String jmsTemplateName) {
		AMQ551MsgSend.jmsTemplateName = jmsTemplateName;
	}

	public static String getDestinationName() {
		return destinationName;
	}

	public static void setDestinationName(String destinationName) {
		AMQ551MsgSend.destinationName = destinationName;
	}

	/**
	 * descBean 消息到达后执行的bean标示
	 * msg 消息内容.
	 * */
	public static void sendMsg(String descBean,Object msg){

		JmsTemplate  template=(JmsTemplate) ctx.getBean(jmsTemplateName);
		Destination destination=(Destination)ctx.getBean(destinationName);
		
		RestMsg restMsg=new RestMsg();
		restMsg.setDescBean(descBean);
		restMsg.setMsgValue(msg);
		//消息绑定
		__restMsg.set(restMsg);
		
		// JmsTemplate.send runs the creator on this thread, which is why the thread-local set
		// above is visible inside it.
		template.send(destination, new MessageCreator() {
			
			@Override
			public Message createMessage(Session session) throws JMSException {
				
				RestMsg msg=__restMsg.get();
				
				log.debug("AMQ发送消息:descBean:{},msg:{}",msg.getDescBean(),msg.getMsgValue());
				
				// 取出来的消息马上清空
				__restMsg.set(null);
				
				// The RestMsg is serialized into the message, so the payload object must be
				// Serializable as well.
				return session.createObjectMessage(msg);
			}
		});
		
	}

}
