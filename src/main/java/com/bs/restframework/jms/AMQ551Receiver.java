package com.bs.restframework.jms;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

/**
 * Listens for JMS messages and dispatches REST messages. For an ObjectMessage carrying a RestMsg,
 * the descBean is looked up in the static context set by the init bean, cast to OnMessage and
 * called with the payload; any other message is ignored.
 */
public class AMQ551Receiver implements MessageListener {

	private static Logger log = LoggerFactory.getLogger(AMQ551Receiver.class);

	private static ApplicationContext ctx;

	
	
	public static ApplicationContext getCtx() {
		return ctx;
	}

	public static void setCtx(ApplicationContext ctx) {
		AMQ551Receiver.ctx = ctx;
	}

	@Override
	public void onMessage(Message message) {

		if (message instanceof ObjectMessage) {

			ObjectMessage objmsg = (ObjectMessage) message;

			if (objmsg != null) {

				try {
					// 只处理REST消息，其它对象消息跳过
					if (objmsg.getObject() instanceof RestMsg) {
						
						RestMsg msg =(RestMsg) objmsg.getObject();
						
						log.debug("AMQ接收消息:descBean:{},msg:{}",msg.getDescBean(),msg.getMsgValue());
						
						OnMessage onMsg=(OnMessage)ctx.getBean(msg.getDescBean());
						//消息执行
						onMsg.onMessage(msg.getMsgValue());
					}
				} catch (JMSException e) {
					// A JMSException while reading the object is printed and logged here, not
					// passed on to the caller.
					e.printStackTrace();
					log.debug("非REST AMQ 消息!");
				}

			}

		}

	}

	
	
}
