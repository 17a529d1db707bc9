/*
 * Converts between Java objects and JSON text using the Jackson mapper from
 * JacksonMapper.getInstance(). Reads parse a string into the given reflective Type. Writes stream
 * the value through a generator into an in-memory writer. Any Jackson failure on either path is
 * rethrown as IllegalArgumentException carrying the original message.
 */
package com.bs.restframework.adaptive.support;

import com.bs.restframework.adaptive.DataAdaptive;

import java.io.StringWriter;
import java.lang.reflect.Type;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Jackson处理
 * @description 基于Jackson的Json处理
 */

public class JacksonDataAdaptive implements DataAdaptive {

	
	@Override
	public Object toObject(Type type, String value) {
		if(value==null)return null;
		// A blank string aimed at a String target is returned unchanged, whitespace kept; for
		// example "  " stays "  ".
		if(type == String.class && value.trim().equals("")) return value;
		// For any other target, blank text has no JSON to parse and becomes null.
		if(value.trim().equals("")) return null;

		ObjectMapper mapper = JacksonMapper.getInstance();
		try {
			return	mapper.readValue(value, mapper.getTypeFactory().constructType(type));
		} catch (Exception e) {
			throw new IllegalArgumentException(e.getMessage());
		}
    
	}

	@Override
	public String toString(Object value) {
		ObjectMapper mapper = JacksonMapper.getInstance();
		StringWriter sw = new StringWriter();
		try {
			JsonGenerator gen = new JsonFactory().createJsonGenerator(sw);
			mapper.writeValue(gen, value);
			// Closing the generator flushes its buffered output into sw; without it the returned
			// string could be cut short.
			gen.close();
			return sw.toString();
		} catch (Exception e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}

}
