package com.bs.restframework.jms;

/**
 * 消息达到后执行的方法
 * */
public interface OnMessage {

	/**
	 * msgValue 消息体
	 * */
	public void onMessage(Object msgValue);
	
}
