/*
 * Builds an id from a random UUID with its dashes removed, leaving 32 hex characters.
 */
package com.bs.restframework.util;

import java.util.UUID;

/**
 * 唯一标识生成工具类
 */
public class GUID {

	/**
	 * 生成新的唯一标识，32位十六进制字符串
	 * 
	 * @return 唯一标识
	 */
	public static String newGUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}

}
