// Stand-in for the engine's servlet mapping (com.ibm.ws.webcontainer.servlet.ServletMapping).
package com.ibm.ws.webcontainer.servlet;

import com.ibm.wsspi.webcontainer.servlet.IServletConfig;

/**
 * One URL pattern of a servlet.
 */
public class ServletMapping {

	private final IServletConfig servletConfig;
	private final String urlPattern;

	public ServletMapping(IServletConfig servletConfig, String urlPattern) {
		this.servletConfig = servletConfig;
		this.urlPattern = urlPattern;
	}

	public IServletConfig getServletConfig() {
		return servletConfig;
	}

	public String getUrlPattern() {
		return urlPattern;
	}
}
