package com.bs.restframework.util;

import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 日期时间处理工具类
 */
public class BsDateTimeUtils {

	/**
	 * 将字符串转换为日期，支持 yyyy-MM-dd HH:mm:ss 和 yyyy-MM-dd 两种格式
	 * 
	 * @param value 日期字符串
	 * @return 日期
	 * @throws IllegalArgumentException 格式不正确时抛出
	 */
	public static Date getDateFromString(String value) {
		String text = value.trim();
		// The length picks the pattern: "2013-05-06" has 10 characters, and anything longer must
		// also carry a time.
		String pattern = text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		// Non-lenient parsing rejects values such as 2013-02-30 instead of rolling them into
		// March.
		sdf.setLenient(false);
		try {
			// java.sql.Date keeps the full millisecond value, so a parsed time of day is
			// preserved.
			return new Date(sdf.parse(text).getTime());
		} catch (ParseException e) {
			throw new IllegalArgumentException("日期格式不正确[" + value + "]，应为" + pattern + "!");
		}
	}

}
