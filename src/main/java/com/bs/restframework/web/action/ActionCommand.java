/*
 * Splits a servlet request into what dispatch needs: bean name, method name, postfix, view prefix
 * path, output format, string parameters and the client address. All parsing happens in the
 * constructor. Afterwards only format has a setter.
 */
package com.bs.restframework.web.action;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.SimpleTypeConverter;
import org.springframework.web.context.request.ServletWebRequest;

public class ActionCommand{

	private static Logger log = LoggerFactory.getLogger(ActionCommand.class);
	
    private static SimpleTypeConverter simpleTypeConverter =new SimpleTypeConverter();

	private String URI;
	private String postfix;
	private String prePath;
	private String beanName;
	private String methodName;

	private Map<String,Object> params;

	private String requestIP;
	private String format;
	
	public String getFormat() {
		return format;
	}
	public void setFormat(String format) {
		this.format = format;
	}
	public String getURI() {
		return URI;
	}
	public String getPostfix() {
		return postfix;
	}
	public String getPrePath() {
		return prePath;
	}
	public String getBeanName() {
		return beanName;
	}
	public String getMethodName() {
		return methodName;
	}
	public Map<String, Object> getParams() {
		return params;
	}
	public String getRequestIP() {
		return requestIP;
	}
	/**
	 * Headers are tried in order x-forwarded-for, Proxy-Client-IP, WL-Proxy-Client-IP, and a
	 * header is skipped when it is missing, empty or "unknown". The socket address is the
	 * fallback, and a header value is returned as it stands.
	 */
	public String getIpAddr(HttpServletRequest request) {
        String ip = request.getHeader("x-forwarded-for");
        if (ip == null || ip.length() == 0	|| "unknown".equalsIgnoreCase(ip)) {
            ip = request.getHeader("Proxy-Client-IP");
        }
        if (ip == null || ip.length() == 0|| "unknown".equalsIgnoreCase(ip)) {
            ip = request.getHeader("WL-Proxy-Client-IP");
        }
        if (ip == null || ip.length() == 0|| "unknown".equalsIgnoreCase(ip)) {
            ip = request.getRemoteAddr();
        }
        
        log.debug("client ip={}", ip);
        System.out.println("client Ip="+ip);
       return ip;
   }
	/**
	 * Trace for "/app/mod/sub/user/list.json" with beanPosition 2: splitting on "/" gives ["",
	 * app, mod, sub, user, list.json], so the bean is "user", the method is "list", the postfix is
	 * "json" and prePath is "mod/sub/user/".
	 */
	public ActionCommand(HttpServletRequest req,int beanPosition) {
		
		ServletWebRequest wReq=	new ServletWebRequest(req);
		URI=wReq.getRequest().getRequestURI();
		
		Map map=wReq.getParameterMap();
		
		params=new HashMap<String, Object>();
		
		Iterator It =map.keySet().iterator();
		Object key=null;
		String obj=null;
		while(It.hasNext()){
		   key=It.next();
		   // Servlet parameter values arrive as String arrays and are converted so that every
		   // stored value is a String.
		   obj=simpleTypeConverter.convertIfNecessary(map.get(key),String.class);
		   params.put(key.toString(), obj);
		}
		
	    requestIP= wReq.getRequest().getRemoteAddr();

        String url=(URI.endsWith("/"))?URI:URI.trim()+"/";
		String[] arrURI= url.split("/");
		beanName=arrURI[(arrURI.length-beanPosition)].trim();
		String[] arrLastURI=((arrURI[(arrURI.length-1)]).trim().replace(".", "/")+"/").split("/");
		postfix=(arrLastURI.length>1)?arrLastURI[1].trim():"";
		methodName=arrLastURI[0].trim();
		prePath=arrURI[(arrURI.length-4)].trim()+"/"+arrURI[(arrURI.length-3)].trim()+"/"+beanName+"/";
		
		// For any other postfix, format stays null.
		if("view".equalsIgnoreCase(postfix) || "json".equalsIgnoreCase(postfix) || "do".equalsIgnoreCase(postfix) || "file".equalsIgnoreCase(postfix) || "char".equalsIgnoreCase(postfix) ){
			format="json";
		}else if("xml".equalsIgnoreCase(postfix)){
		    format="xml";
		}

	}

}
