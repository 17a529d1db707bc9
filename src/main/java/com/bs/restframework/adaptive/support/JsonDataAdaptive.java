package com.bs.restframework.adaptive.support;

import com.bs.restframework.adaptive.DataAdaptive;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @description  Gson 处理json
 *
 */
@SuppressWarnings("deprecation")
public class JsonDataAdaptive implements DataAdaptive {
	
	private static Logger log = LoggerFactory.getLogger(JsonDataAdaptive.class);
	
	private GsonBuilder gb = new GsonBuilder();
	
	public JsonDataAdaptive(){
		// Dates are written and parsed as "yyyy-MM-dd HH:mm:ss", for example 2000-01-02 03:04:05.
		gb.setDateFormat("yyyy-MM-dd HH:mm:ss");
		gb.serializeSpecialFloatingPointValues();
		// Null fields appear in the output as null instead of being dropped.
		gb.serializeNulls();
	}
	
	@Override
	public Object toObject(Type type, String value) {
		if(value==null)return null;
		// A new Gson is built from the shared builder on every call, so the settings from the
		// constructor always apply.
		Gson g = gb.create();
		// A String target is written as a JSON string first, its quotes and backslashes escaped,
		// so plain text like abc, or text with quotes, comes back exactly as given.
		if(type== String.class) value = g.toJson(value); //防止Json格式不正确
		log.debug("JsonDataAdaptive toObject:class:{},value:{}",type,value);	
		return	g.fromJson(value, type);
	}

	@Override
	public String toString(Object value) {
		Gson g = gb.create();
		return g.toJson(value);
	}

}
