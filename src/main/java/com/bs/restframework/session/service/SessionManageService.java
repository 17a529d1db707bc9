/*
 * Scheduled job body: run logs the start time in milliseconds, asks the session manager from
 * SystemContextUtil to discard expired sessions, then logs the end time.
 */
package com.bs.restframework.session.service;

import com.bs.restframework.context.util.SystemContextUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * session管理定时器服务类
 */
public class SessionManageService {
	private static Logger logger = LoggerFactory
			.getLogger(SessionManageService.class);

	/**
	 * 调用定时器会默认调用该方法
	 */
	public void run() {
		logger.debug("开始定时处理Session管理容器,开始时间：{}", System.currentTimeMillis());
		SystemContextUtil.getSessionMange().timingDisposeLoseSession();
		logger.debug("结束定时处理Session管理容器,结束时间：{}", System.currentTimeMillis());
	}
}
