/*
 * Calls a method on a bean by its name through reflection and builds the argument array from a
 * string-keyed parameter map. execute sets the data format, then finds the method through
 * getMethod, which keeps found methods in a shared concurrent cache keyed by class and method
 * name. It reads the parameter names from the class file and passes names, raw classes and generic
 * types to resolverParams, which matches and converts each value. After the call, every string
 * value in the input map is HTML- and JavaScript-escaped in place.
 */
package com.bs.restframework.util;

import com.bs.restframework.adaptive.util.DataAdaptiveUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.sql.Date;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.SimpleTypeConverter;
import org.springframework.core.LocalVariableTableParameterNameDiscoverer;
import org.springframework.util.Assert;
import org.springframework.util.ClassUtils;
import org.springframework.util.ReflectionUtils;
import org.springframework.util.StringUtils;
import org.springframework.util.TypeUtils;
import org.springframework.web.util.HtmlUtils;
import org.springframework.web.util.JavaScriptUtils;

/**
 * 通过java反射按方法名动态调用bean方法，并完成参数解析与转换。
 */
public class BeanReflectUtil{

    private static Logger log = LoggerFactory.getLogger(BeanReflectUtil.class);

    /**
     * Outer key is the class's toString(), inner key the method name. Only methods that were found
     * are stored, and because the key is the name alone, overloaded methods share one entry.
     */
    private static ConcurrentHashMap<String, Map<String, Object>> methodCacheMap = new ConcurrentHashMap<String, Map<String, Object>>();
    
    /**
     * Names come from the class file's local variable table, so they exist only for classes
     * compiled with debug information.
     */
    private static LocalVariableTableParameterNameDiscoverer parameterNameDiscoverer = new LocalVariableTableParameterNameDiscoverer();
    
    private static SimpleTypeConverter simpleTypeConverter = new SimpleTypeConverter();

    
    /**
     * 执行方法。
     * 
     * @param targetBean 目标bean
     * @param methodName bean方法名
     * @param inParams 方法传入参数
     * @param format 参数数据格式，为空时按json处理
     * @return 方法执行结果
     */
    @SuppressWarnings("unchecked")
    public static Object execute(Object targetBean, String methodName,Map<String,Object> inParams,String format)  {
    	
    	// A null or blank format becomes "json"; any other is trimmed and lower-cased, e.g. " XML
    	// " gives "xml".
    	format= (format!=null && !"".equals(format.trim()))?format.toLowerCase().trim():"json";
    	
    	Assert.notNull(targetBean, "未定义["+methodName+"]方法的服务类!");
    	
    	log.debug("bean 类名className：{}  ",ClassUtils.getShortNameAsProperty(targetBean.getClass()));
    	
    	Method method=getMethod(targetBean,methodName); 
    	Assert.notNull(method, "["+ClassUtils.getShortNameAsProperty(targetBean.getClass())+"]类未能找到方法["+ methodName+"],请检查方法是否正确（如大小写问题等）!");
    
		// The three arrays are aligned by index: entry i of each describes the same parameter.
		String[] paramNames=parameterNameDiscoverer.getParameterNames(method);
		Class<?>[] paramClass=method.getParameterTypes();
		Type[] paramTypes = method.getGenericParameterTypes();
		
		log.debug("方法 参数个数 paramlength ：{}",paramClass.length);
		log.debug("方法 参数名列表 ：{}", StringUtils.arrayToCommaDelimitedString(paramNames));

		Object[] params =resolverParams(paramNames,paramClass,paramTypes,inParams,format);
		
		Object result = ReflectionUtils.invokeMethod(method, targetBean,params);
		
		// Escaping runs only after the invocation, so the target gets raw values and the caller's
		// map holds escaped ones afterwards, e.g. "<a>" becomes "&lt;a&gt;". Replacing the value
		// of an existing key leaves the key set unchanged.
		Iterator It =inParams.keySet().iterator();
		Object key=null;
		Object obj=null;
		while(It.hasNext()){
		   key=It.next();
		   obj=inParams.get(key);
		   if(obj==null){
			   continue;
		   }
		   if(obj instanceof String){
		       inParams.put(key.toString(), JavaScriptUtils.javaScriptEscape(HtmlUtils.htmlEscape(obj.toString())));
		   }
		}
		
		return result;
    }

    /**
     * 默认空值处理。
     * @param clazz
     * @return
     */
    private static Object getNullDefault(Type clazz){
		// Classes are compared by identity, so a missing int, short, double, long, float or
		// boolean parameter, primitive or wrapper, gets zero or false; every other type gets null.
		if(clazz==int.class || clazz==Integer.class){
		   return 0;
		}else if(clazz==short.class || clazz==Short.class){
		   return (short) 0;
		}else if(clazz==double.class || clazz==Double.class){
		   return 0d;
		}else if(clazz==long.class || clazz==Long.class){
		   return 0L;
		}else if(clazz==float.class || clazz==Float.class){
		   return 0f;
		}else if(clazz==boolean.class || clazz==Boolean.class){
		   return false;
		}else{
		   return null;
		}
    }

    /**
     * 参数解析、转换。
     * @param names
     * @param classes
     * @param types
     * @param inParams
     * @param format
     */
    public static Object[] resolverParams(String[] names,Class<?>[] classes,Type[] types,Map<String,Object> inParams,String format)   {
    	// A method with no parameters gets null instead of an array, which reflective invocation
    	// accepts as no arguments.
    	if(classes.length<=0){
    		return null;
    	}
    	Object[] result=new Object[classes.length];
    	
    	for(int i=0;i<classes.length;i++){
    		
    			 // Keys are tried in order: the exact trimmed name, then upper case, then lower
    			 // case. Parameter userId matches "userId", "USERID" or "userid" but not "UserId".
    			 Object pValue = inParams.get(names[i].trim());
    			 
		         if(pValue==null){
		        	 
		        	  pValue = inParams.get(names[i].trim().toUpperCase());
		        	  
		        	  if(pValue ==null){
		                 pValue = inParams.get(names[i].trim().toLowerCase());
		        	  }
		         }
		         
		         log.debug(" 参数name:type={},value = {}  ",names[i]+":__"+ClassUtils.getShortNameAsProperty(classes[i]),pValue);
		          
		         // The first matching case wins. A value that already fits is passed unchanged. A
		         // string bound for an array, collection or map is parsed by the format's adapter.
		         // A Date parameter is parsed from a string. Anything else goes to the type
		         // converter.
		         if(pValue==null){
		        	 result[i]=getNullDefault(classes[i]);
		         }else if(ClassUtils.isAssignableValue(classes[i], pValue)){
		        	 result[i]=pValue;
		         }else if(ClassUtils.isAssignableValue(String.class, pValue) && ( classes[i].isArray() || Collection.class.isAssignableFrom(classes[i]) || Map.class.isAssignableFrom(classes[i]))){
		        	 // Maps and collections pass the generic type so element types such as
		        	 // List<Long> are kept. Arrays carry their component type in the class itself.
		        	 if( Map.class.isAssignableFrom(classes[i]) || Collection.class.isAssignableFrom(classes[i])){
		        		 Type mapType= TypeToken.get(types[i]).getType();
		        		 result[i]=DataAdaptiveUtil.getDataAdaptive(format).toObject(mapType,pValue.toString());
		        	 }else{
		        		 result[i]=DataAdaptiveUtil.getDataAdaptive(format).toObject(classes[i],pValue.toString());
		        	 }
		         }else if(TypeUtils.isAssignable(classes[i], Date.class)){
		        	 if(ClassUtils.isAssignableValue(String.class, pValue)){
		        		 result[i]=BsDateTimeUtils.getDateFromString(pValue.toString());
		        	 }else{
		        		  throw new IllegalArgumentException("非有校日期型数据转换失败!!");
		        	 }
		         }else{
		        	 // Spring's default editors apply, e.g. "42" becomes 42 for an int parameter.
		        	 result[i]=simpleTypeConverter.convertIfNecessary(pValue, classes[i]);
		         }
    	}
		return result;
    }
    
    /**
     * 按方法名获取bean的方法，结果按类缓存。
     * @param target
     * @param methodName
     * @return
     */
    public static Method getMethod(Object target,String methodName) {
    	String beanClassName= target.getClass().toString();
    	 
    	Method method=getCachedMethod(beanClassName,methodName); 
    	//try from cache .
    		if(method!=null){
    			log.debug("从cache中获取方法：{}", methodName);
    			return method;
    		}
    	//cache not find 
    		log.debug("从目标bean中获取方法：{}", methodName);
    		//try from bean.
    		method= ReflectionUtils.findMethod(target.getClass(),methodName,null);
    		
    		// findMethod with null parameter types returns the first method with this name in the
    		// class or its superclasses.
    		if(method==null){
				return null;
			}
    		
    		Map<String, Object> beanMethodMap=methodCacheMap.get(beanClassName);
    		
    		// Creating and storing the inner map are separate steps, so two threads may each store
    		// one; the entry that is lost is looked up again on a later call.
    		if(beanMethodMap==null){
    			beanMethodMap=new ConcurrentHashMap<String, Object>();
    			methodCacheMap.put(beanClassName, beanMethodMap);
    		}
    		 
            beanMethodMap.put(methodName, method);
			return method;
	
    }
    
    private static Method getCachedMethod(String beanClassName,String methodName){
    	
    	Map<String, Object> beanMethodMap=methodCacheMap.get(beanClassName);
    	
    	return (beanMethodMap==null)?null: (Method) beanMethodMap.get(methodName);
    }
    
}
