/*
 * Spring-configured routing table for the bus. It is injected as node name to list of bean names,
 * and inverted during setApplicationContext into a lowercased bean name to list of node names. It
 * then publishes itself to BusServiceUtil, which reads both the inverted map and the fallback
 * busList to choose a node. Spring applies property setters before calling setApplicationContext,
 * so init sees the configured map.
 */
package com.bs.restframework.busway.config;

import com.bs.restframework.busway.util.BusServiceUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 总线配置类
 *
 */

public class BusConfiguration implements ApplicationContextAware {
	
	private static Logger log = LoggerFactory.getLogger(BusConfiguration.class);

	//排序后的总线BusItemList（bean名称，序列）
	//ConcurrentHashMap item,List<Bean>
	private ConcurrentHashMap<String,List<String>> sortMapBusItemList = null;

	//总线列表
	private List<String> busList;

	//总线节点Bean路由列表（节点,Bean(多个))
	private Map<String,List<String>> mapBusItemList;
	
	
	/**
	 * 获取总线节点Bean路由列表（节点,Bean(多个))
	 * @return
	 */
	public Map<String, List<String>> getMapBusItemList() {
		return mapBusItemList;
	}

	/**
	 * 设置总线节点Bean路由列表（节点,Bean(多个))
	 * @param mapBusItemList
	 */
	public void setMapBusItemList(Map<String, List<String>> mapBusItemList) {
		this.mapBusItemList = mapBusItemList;
	}
	
	/**
	 * 排序后的总线BusItemList（bean名称，节点序列）
	 * @return
	 */
	public ConcurrentHashMap<String, List<String>> getSortMapBusItemList() {
		return sortMapBusItemList;
	}
	
	/**
	 * 获取总线列表
	 * @return
	 */
	public List<String> getBusList() {
		return busList;
	}
	
	/**
	 * 设置总线列表
	 * @param busList
	 */
	public void setBusList(List<String> busList) {
		this.busList = busList;
	}

	@Override
	public void setApplicationContext(ApplicationContext ctx) {
		// The configuration is built before it is published, so BusServiceUtil never sees a
		// half-filled map.
		init();
		//注册到总线服务工具类
		BusServiceUtil.busConfiguration = this;
		log.debug("初始服务器 bus总线服务管理中心!");
	}

	/**
	 * Example: {nodeA:[UserBean, x], nodeB:[userbean]} becomes {userbean:[nodeA, nodeB],
	 * x:[nodeA]}.
	 */
	private void init(){
		//检查初始化值是否合法
		if(this.mapBusItemList == null || this.mapBusItemList.isEmpty())return;
		
		sortMapBusItemList = new ConcurrentHashMap<String,List<String>>();
		Iterator It = mapBusItemList.keySet().iterator();
		Object key = null;
		List<String> list = null;
		while(It.hasNext()){ //遍历节点
			key = It.next();
			list = mapBusItemList.get(key);
			for(int i =0;i<list.size();i++){ //遍历Bean
				String bean = list.get(i);
				// Bean names are lowercased so lookups match BusServiceUtil, which also lowercases
				// the bean name before searching.
				List<String> beanlist = sortMapBusItemList.get(bean.toLowerCase());
				if(beanlist ==null){
					beanlist = new ArrayList<String>();
					this.sortMapBusItemList.put(bean.toLowerCase(), beanlist);
				}
				// A bean listed twice under one node adds that node twice, doubling its share of
				// random picks.
				beanlist.add(key.toString());
				
			}
		}
	}
	
}
