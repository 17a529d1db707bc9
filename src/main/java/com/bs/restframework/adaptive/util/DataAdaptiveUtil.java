/*
 * Hands out one cached DataAdaptive per format name and per thread, and wraps the common
 * conversions in static helpers. The formats are "json" (Gson), "xml" and "jackson". Instances are
 * created lazily on first request, stored in a thread-local map and reused on later calls from
 * that thread.
 */
package com.bs.restframework.adaptive.util;

import com.bs.restframework.adaptive.DataAdaptive;
import com.bs.restframework.adaptive.support.JacksonDataAdaptive;
import com.bs.restframework.adaptive.support.JsonDataAdaptive;
import com.bs.restframework.adaptive.support.XmlDataAdaptive;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据处理工具类
 * 
 */
public class DataAdaptiveUtil {
	
	
	/**
	 * Each thread keeps its own map from a lowercased format name to its adaptive, so threads
	 * never share an instance.
	 */
	public static ThreadLocal<HashMap<String ,DataAdaptive>> adaMap = new ThreadLocal<HashMap<String ,DataAdaptive>>();
	
	/**
	 * TypeToken subclasses capture full generic types for parsing, e.g. json2Object(mapType,
	 * "{\"a\":1}") returns a Map keyed by "a".
	 */
	public static final Type mapType = new TypeToken<Map<String, Object>>(){}.getType();
	
	public static final Type listType = new TypeToken<List<Object>>(){}.getType();
	
	public static final Type listMapType = new TypeToken<List<Map<String, Object>>>(){}.getType();
	
	
	
	/**
	 * 根据类型获取对应的数据处理接口
	 * @param format 数据类型
	 * @return 对应的数据处理接口，不支持的类型返回null
	 */
	public static DataAdaptive getDataAdaptive(String format){
		HashMap<String ,DataAdaptive> tAdaMap = DataAdaptiveUtil.adaMap.get();	
		DataAdaptive da = null;
		if(tAdaMap!=null) {
			// Keys are lowercased, so "JSON" and "json" resolve to one cached instance; a null
			// format throws NullPointerException here.
			da =tAdaMap.get(format.toLowerCase());
			if(da!=null)return da;
		}
		
		// A new map is only stored when a supported format is created, so an unknown name stores
		// nothing.
		if(tAdaMap==null)tAdaMap = new HashMap<String ,DataAdaptive>();
		if(format.equalsIgnoreCase("json")) {
			da = new JsonDataAdaptive();
			tAdaMap.put(format.toLowerCase(), da);
			DataAdaptiveUtil.adaMap.set(tAdaMap);
		}else if(format.equalsIgnoreCase("xml")) {
			da = new XmlDataAdaptive();
			tAdaMap.put(format.toLowerCase(), da);
			DataAdaptiveUtil.adaMap.set(tAdaMap);
		}else if(format.equalsIgnoreCase("jackson")) {
			da = new JacksonDataAdaptive();
			tAdaMap.put(format.toLowerCase(), da);
			DataAdaptiveUtil.adaMap.set(tAdaMap);
		}
		// Null for any format other than json, xml or jackson.
		return da;
	}
	
	
	/**
	 * 转换为xml
	 * @param value
	 * @return
	 */
	public static String toXmlString(Object value){
		// Throws NullPointerException if getDataAdaptive returned null.
		return getDataAdaptive("xml").toString(value);
	}
	
	
	/**
	 * 转换为json
	 * @param value
	 * @return
	 */
	public static String toJsonString(Object value){
		return getDataAdaptive("json").toString(value);
	}
	
	/**
	 * 转换为json
	 * @param value
	 * @return
	 */
	public static String toJsonString1(Object value){
		// The "1" variants use Jackson where the plain variants use Gson.
		return getDataAdaptive("jackson").toString(value);
	}
	
	
	/**
	 * 把json字符串转换为Object对象
	 * @param type
	 * @param value
	 * @return
	 */
	public static Object json2Object(Type type,String value){
		return getDataAdaptive("json").toObject(type, value);
	}
	
	/**
	 * 把json字符串转换为Object对象
	 * @param type
	 * @param value
	 * @return
	 */
	public static Object json2Object1(Type type,String value){
		return getDataAdaptive("jackson").toObject(type, value);
	}
	
	/**
	 * 把xml字符串转换为Object对象
	 * @param type
	 * @param value
	 * @return
	 */
	public static Object xml2Object(Type type,String value){
		return getDataAdaptive("xml").toObject(type, value);
	}
	
	
	
	
	
}
