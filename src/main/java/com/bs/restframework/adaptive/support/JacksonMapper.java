/*
 * Holds one Jackson ObjectMapper created when the class loads; the private constructor leaves
 * getInstance as the only way to reach it.
 */
package com.bs.restframework.adaptive.support;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Jackson ObjectMapper 单例，ObjectMapper 配置完成后可多线程共用
 */
public class JacksonMapper {

	private static final ObjectMapper mapper = new ObjectMapper();

	private JacksonMapper() {
	}

	public static ObjectMapper getInstance() {
		return mapper;
	}

}
