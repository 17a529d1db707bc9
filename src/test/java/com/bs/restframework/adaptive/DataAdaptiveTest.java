/*
 * Checks the conversions in DataAdaptiveUtil and by-name argument binding in BeanReflectUtil. Gson
 * writes dates as yyyy-MM-dd HH:mm:ss and reads them back as strings. Jackson reads a list of
 * maps, returns null on blank input and refuses broken JSON. XML output is GBK with a root
 * element. Demo then receives request maps whose text values are converted to its parameter types.
 */
package com.bs.restframework.adaptive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bs.restframework.adaptive.util.DataAdaptiveUtil;
import com.bs.restframework.util.BeanReflectUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * 数据转换：Gson、Jackson、XML，以及按参数名绑定请求参数
 */
public class DataAdaptiveTest {

	public static class Demo {
		/**
		 * count has no matching key and binds as 0, items is parsed from JSON text, and the second
		 * item's id is printed.
		 */
		public String bind(String name, int age, int count, Date day, List<Map<String, Object>> items) {
			return name + "|" + age + "|" + count + "|" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(day)
					+ "|" + items.get(1).get("id");
		}
	}

	@Test
	public void gsonWritesDatesInTheProjectFormatAndReadsThemBack() throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("day", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2000-01-02 03:04:05"));
		// A null value is written as an explicit null.
		map.put("none", null);
		String json = DataAdaptiveUtil.toJsonString(map);
		assertTrue(json, json.contains("\"day\":\"2000-01-02 03:04:05\""));
		assertTrue(json, json.contains("\"none\":null"));
		Map<String, Object> back = (Map<String, Object>) DataAdaptiveUtil.json2Object(DataAdaptiveUtil.mapType, json);
		// Read back into a Map, the date is the formatted string, not a Date.
		assertEquals("2000-01-02 03:04:05", back.get("day"));
		// 字符串目标按原文返回，引号与反斜杠不改变
		assertEquals("say \"hi\" \\ ok", DataAdaptiveUtil.json2Object(String.class, "say \"hi\" \\ ok"));
	}

	@Test
	public void jacksonReadsGenericListOfMaps() {
		List<Map<String, Object>> list = (List<Map<String, Object>>) DataAdaptiveUtil
				.json2Object1(DataAdaptiveUtil.listMapType, "[{\"id\":1,\"name\":\"a\"},{\"id\":2}]");
		assertEquals(2, list.size());
		assertEquals("a", list.get(0).get("name"));
		assertEquals(2, list.get(1).get("id"));
		assertEquals("[{\"id\":2}]", DataAdaptiveUtil.toJsonString1(list.subList(1, 2)));
		// Blank input gives null instead of an error.
		assertEquals(null, DataAdaptiveUtil.json2Object1(DataAdaptiveUtil.listMapType, "  "));
	}

	@Test(expected = IllegalArgumentException.class)
	public void jacksonRefusesBrokenJson() {
		DataAdaptiveUtil.json2Object1(DataAdaptiveUtil.listMapType, "[{\"id\":");
	}

	@Test
	public void xmlWritesAndReadsBack() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("name", "张三");
		map.put("age", 3);
		String xml = DataAdaptiveUtil.toXmlString(map);
		assertTrue(xml, xml.startsWith("<?xml version=\"1.0\" encoding=\"GBK\"?>"));
		assertTrue(xml, xml.contains("<root>") && xml.contains("<name>张三</name>") && xml.contains("<age>3</age>"));
		Map<String, Object> back = (Map<String, Object>) DataAdaptiveUtil.xml2Object(DataAdaptiveUtil.mapType, xml);
		assertEquals("张三", back.get("name"));
		// Comparing through String.valueOf accepts either "3" or 3.
		assertEquals("3", String.valueOf(back.get("age")));
	}

	private static Map<String, Object> params(String day) {
		Map<String, Object> in = new HashMap<String, Object>();
		in.put("name", "Li");
		// The key AGE is upper case yet binds to age, so parameter names match regardless of case.
		in.put("AGE", "21");
		in.put("day", day);
		// items is JSON text, converted into the List of maps parameter.
		in.put("items", "[{\"id\":\"a\"},{\"id\":\"b\"}]");
		return in;
	}

	@Test
	public void beanMethodParametersAreBoundByName() {
		// A full date-time keeps its time, and a date alone binds to midnight.
		assertEquals("Li|21|0|2013-05-06 07:08:09|b",
				BeanReflectUtil.execute(new Demo(), "bind", params("2013-05-06 07:08:09"), null));
		assertEquals("Li|21|0|2013-05-06 00:00:00|b", BeanReflectUtil.execute(new Demo(), "bind", params("2013-05-06"), "json"));
	}

	@Test(expected = IllegalArgumentException.class)
	public void aDateInAnotherFormatIsRefused() {
		// 06/05/2013 matches neither accepted form, so binding fails with
		// IllegalArgumentException.
		BeanReflectUtil.execute(new Demo(), "bind", params("06/05/2013"), "json");
	}
}
