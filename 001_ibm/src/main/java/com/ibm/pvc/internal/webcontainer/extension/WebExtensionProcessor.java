/*
 * Supplies servlet wrappers and servlet configs for the servlet-engine extension processor.
 * Wrappers are the bundle container's ServletWrapper subclass, and configs are filled from a
 * parameter map entry by entry. handleRequest is empty, so a request handed directly to this
 * processor gets no output from it.
 */
package com.ibm.pvc.internal.webcontainer.extension;

import com.ibm.ejs.ras.Tr;
import com.ibm.ejs.ras.TraceComponent;
import com.ibm.pvc.internal.webcontainer.WebContainerConstants;
import com.ibm.ws.webcontainer.servlet.ServletConfig;
import com.ibm.ws.webcontainer.servlet.ServletWrapper;
import com.ibm.wsspi.webcontainer.servlet.IServletConfig;
import com.ibm.wsspi.webcontainer.servlet.IServletContext;
import com.ibm.wsspi.webcontainer.servlet.IServletWrapper;
import com.ibm.wsspi.webcontainer.servlet.ServletConfigParmMap;

import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Servlet Engine specific subclass of an ExtensionProcessor
 * 
 */
public class WebExtensionProcessor extends com.ibm.ws.webcontainer.extension.WebExtensionProcessor {

	protected static TraceComponent tc = Tr.register(
			WebExtensionProcessor.class,
			WebContainerConstants.TRACE_GROUP,
			WebContainerConstants.MSG_FILE);
	
	public WebExtensionProcessor(IServletContext webApp) {
		super(webApp);
	}

	/*
	 * @see com.ibm.wsspi.webcontainer.extension.ExtensionProcessor#createServletWrapper(com.ibm.wsspi.webcontainer.servlet.IServletConfig)
	 */
	public IServletWrapper createServletWrapper(IServletConfig config) throws Exception{
	    // The bundle container's wrapper subclass is created even when config is null, and in that
	    // case it is returned uninitialized.
	    ServletWrapper wrapper = new com.ibm.pvc.internal.webcontainer.servlet.ServletWrapper(extensionContext);
		if (config!=null){
			try {
				// Initialization errors, including Errors, are logged and swallowed, so the return
				// value does not show whether initialization worked.
				wrapper.initialize(config);
			} catch (Throwable t) {
				Tr.error(tc, "ERROR_INITIALIZING_SERVLET_WRAPPER", t);
			}	
		}
		return wrapper;		
	}

	/*
	 * @see com.ibm.wsspi.webcontainer.extension.ExtensionProcessor#createConfig(java.lang.String)
	 */
	public IServletConfig createConfig(String servletName)throws ServletException{
		return new ServletConfig(servletName);
	}

	/*
	 * @see com.ibm.wsspi.webcontainer.extension.ExtensionProcessor#createConfig(java.lang.String, com.ibm.wsspi.webcontainer.servlet.ServletConfigParmMap)
	 */
	public IServletConfig createConfig(String servletName, ServletConfigParmMap cfgMap)throws ServletException {
		ServletConfig config = new ServletConfig(servletName);
		// Each entry is copied only when present, so an absent key leaves that setting as a fresh
		// ServletConfig has it.
		HashMap attributes = (HashMap) cfgMap.get(ServletConfigParmMap.ATTRIBUTE);
		if (attributes != null)
			config.setAttributes(attributes);
		// A SERVLETNAME entry in the map overrides the servletName argument; without one, the
		// argument stands.
		servletName = (String) cfgMap.get(ServletConfigParmMap.SERVLETNAME);
		if (servletName != null)
			config.setServletName(servletName);
		String displayName = (String) cfgMap.get(ServletConfigParmMap.DISPLAYNAME);
		if (displayName != null)
			config.setDisplayName(displayName);
		IServletContext servletContext = (IServletContext) cfgMap.get(ServletConfigParmMap.SERVLETCONTEXT);
		if (servletContext != null)
			config.setServletContext(servletContext);
		Boolean isJSP = (Boolean) cfgMap.get(ServletConfigParmMap.ISJSP);
		if (isJSP != null)
			config.setIsJsp(isJSP);
		HashMap initParams = (HashMap) cfgMap.get(ServletConfigParmMap.INITPARAMS);
		if (initParams != null)
			config.setInitParams(initParams);
		String fileName = (String) cfgMap.get(ServletConfigParmMap.FILENAME);
		if (fileName != null)
			config.setFileName(fileName);
		String className = (String) cfgMap.get(ServletConfigParmMap.CLASSNAME);
		if (className != null)
			config.setClassName(className);
		Boolean cachingEnabled = (Boolean) cfgMap.get(ServletConfigParmMap.CACHINGENABLED);
		if (cachingEnabled != null)
			config.setIsCachingEnabled(cachingEnabled);
		return config;

	}

	/*
	 * @see com.ibm.wsspi.webcontainer.extension.ExtensionProcessor#handleRequest(javax.servlet.ServletRequest, javax.servlet.ServletResponse)
	 */
	public void handleRequest(ServletRequest request, ServletResponse response) throws Exception {
	}

}
