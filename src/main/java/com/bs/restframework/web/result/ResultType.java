/*
 * Names the output kinds as string constants; ResultModle stores one in resultType, and its suffix
 * mapper returns five of them.
 */
package com.bs.restframework.web.result;

public class ResultType {

	/**
	 * 字符串输出流
	 */
	public static final String OUTPUT_STRING_STREAM = "stringStream";
	/**
	 * Json输出流
	 */
	public static final String OUTPUT_JSON_STREAM = "jsonStream";
	/**
	 * XML 输出流
	 */
	public static final String OUTPUT_XML_STREAM = "xmlStream";
	/**
	 * 文件输出流
	 */
	public static final String OUTPUT_FILE_STREAM = "fileStream";
	/**
	 * jsp表示层
	 */
	public static final String OUTPUT_JSP_VIEW = "jsp";
	/**
	 * 重定向
	 */
	public static final String OUTPUT_REDIRECT = "redirect";

}
