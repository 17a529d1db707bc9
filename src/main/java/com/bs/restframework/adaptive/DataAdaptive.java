/*
 * Contract for converting between typed objects and string text in one data format.
 */
package com.bs.restframework.adaptive;

import java.lang.reflect.Type;

/**
 * 数据对象转换处理接口
 */
public interface DataAdaptive {
	
	public Object toObject(Type type,String value);
	
	public String toString(Object value);
	
	
}
