package com.bs.restframework.core;

import org.springframework.util.Assert;

/**
 * 参数校验工具类
 */
public class BsAssert {

	/**
	 * 检查字符串有内容，为空或只有空格时抛出IllegalArgumentException
	 * 
	 * @param text 要检查的字符串
	 * @param message 校验失败时的提示信息
	 */
	public static void hasText(String text, String message) {
		// Throws IllegalArgumentException with the given message for null, empty or blank-only
		// text, e.g. " ".
		Assert.hasText(text, message);
	}

}
