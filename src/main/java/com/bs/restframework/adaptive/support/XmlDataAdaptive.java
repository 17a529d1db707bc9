/*
 * Produces and reads XML by passing through JSON. To write, the value becomes JSON through this
 * thread's Gson-based "json" adaptive, and json-lib then turns that JSON into XML. To read, text
 * that starts with an XML declaration is converted back to JSON and handed to the same "json"
 * adaptive. Any other text is parsed as JSON directly.
 */
package com.bs.restframework.adaptive.support;

import com.bs.restframework.adaptive.DataAdaptive;
import com.bs.restframework.adaptive.util.DataAdaptiveUtil;

import java.lang.reflect.Type;

import net.sf.json.JSON;
import net.sf.json.JSONSerializer;
import net.sf.json.xml.XMLSerializer;

/**
 * XML处理
 *
 */
public class XmlDataAdaptive implements DataAdaptive {

	
	/**
	 *@description 返回最简单的xml内容 
	 *@example
	 *<?xml version="1.0" encoding="GBK"?>
	 *<root>
	 *  <d_1c>2-5984125405414884348</d_1c>
	 *  <d_2>测试</d_2>
	 *</root>
	 */
	@Override
	public String toString(Object v) {

		String jsonStr = DataAdaptiveUtil.getDataAdaptive("json").toString(v);
		JSON json = JSONSerializer.toJSON(jsonStr);
		XMLSerializer xmlSerializer = new XMLSerializer(); 
		xmlSerializer.setTypeHintsEnabled( false ); // 类似这样的结果<d_1 class="java.lang.Integer">2</d_1>
		xmlSerializer.setTrimSpaces(true); //string的值通常会有空格，这里设置为清除空格
		xmlSerializer.setRootName("root"); //设置根节点
		// The declared encoding is GBK, and every element sits under a single root element named
		// "root".
		String xml = xmlSerializer.write( json,"GBK" );
		return xml;

	}

	@Override
	public Object toObject(Type type, String value) {
		if(value == null) return null;
		// The length check keeps substring(0, 5) in range; a bare "<?xml" of only five characters
		// falls to the JSON branch instead.
		if(value.length()>10 && "<?xml".equals(value.substring(0, 5))){
			XMLSerializer xmlSerializer = new XMLSerializer(); 
			JSON json = xmlSerializer.read(value);
			// The XML tree becomes JSON text indented by two spaces, which Gson then maps onto the
			// requested type.
			String jsonStr = json.toString(2);
			return	DataAdaptiveUtil.getDataAdaptive("json").toObject(type, jsonStr);
		}else{
			return	DataAdaptiveUtil.getDataAdaptive("json").toObject(type, value);
		}
		
	}

}
