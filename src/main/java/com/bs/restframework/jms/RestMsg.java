/*
 * Serializable envelope sent as a JMS object message, pairing the bean name to call on arrival
 * with the payload handed to that bean.
 */
package com.bs.restframework.jms;

import java.io.Serializable;

/**
 * 消息体
 * */
public class RestMsg implements Serializable {

	/**
	 * 服务描述的bean标示(消息到达后执行OnMessage对像的bean)
	 * */
	private String descBean;
	
	/**
	 * 要发送的消息体
	 * */
	private Object MsgValue;

	public String getDescBean() {
		return descBean;
	}

	public void setDescBean(String descBean) {
		this.descBean = descBean;
	}

	public Object getMsgValue() {
		return MsgValue;
	}

	public void setMsgValue(Object msgValue) {
		MsgValue = msgValue;
	}

	
	
	
	
}
