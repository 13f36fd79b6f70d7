// Stand-in for the engine's servlet config (com.ibm.ws.webcontainer.servlet.ServletConfig).
package com.ibm.ws.webcontainer.servlet;

import com.ibm.wsspi.webcontainer.servlet.IServletConfig;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;

/**
 * A servlet's configuration: name, class (or JSP file), init parameters, attributes and load-on-startup order
 * (negative: load on first request).
 */
public class ServletConfig implements IServletConfig {

	private final String id;
	private String servletName;
	private String displayName;
	private String className;
	private String fileName;
	private boolean jsp;
	private boolean cachingEnabled;
	private int loadOnStartup = -1;
	private Map initParams = new HashMap();
	private Map attributes = new HashMap();
	private ServletContext servletContext;

	public ServletConfig(String id) {
		this.id = id;
		this.servletName = id;
	}

	public String getId() {
		return id;
	}

	public String getServletName() {
		return servletName;
	}

	public void setServletName(String servletName) {
		this.servletName = servletName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public boolean isJsp() {
		return jsp;
	}

	public void setIsJsp(Boolean jsp) {
		this.jsp = jsp.booleanValue();
	}

	public boolean isCachingEnabled() {
		return cachingEnabled;
	}

	public void setIsCachingEnabled(Boolean cachingEnabled) {
		this.cachingEnabled = cachingEnabled.booleanValue();
	}

	public int getLoadOnStartup() {
		return loadOnStartup;
	}

	public void setLoadOnStartup(int loadOnStartup) {
		this.loadOnStartup = loadOnStartup;
	}

	public void setInitParams(Map initParams) {
		this.initParams = initParams;
	}

	public void setAttributes(Map attributes) {
		this.attributes = attributes;
	}

	public Map getAttributes() {
		return attributes;
	}

	public ServletContext getServletContext() {
		return servletContext;
	}

	public void setServletContext(ServletContext servletContext) {
		this.servletContext = servletContext;
	}

	public String getInitParameter(String name) {
		return (String) initParams.get(name);
	}

	public Enumeration getInitParameterNames() {
		return Collections.enumeration(initParams.keySet());
	}
}
