// Stand-in for the engine's servlet wrapper (com.ibm.ws.webcontainer.servlet.ServletWrapper).
package com.ibm.ws.webcontainer.servlet;

import com.ibm.ws.webcontainer.webapp.WebApp;
import com.ibm.wsspi.webcontainer.servlet.IServletConfig;
import com.ibm.wsspi.webcontainer.servlet.IServletContext;
import com.ibm.wsspi.webcontainer.servlet.IServletWrapper;

import javax.servlet.Servlet;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.UnavailableException;
import javax.servlet.http.HttpServletResponse;

/**
 * Runs one servlet: loads its class through the web application's class loader and initializes it on first
 * use, then services each request; 503 while it is unavailable.
 */
public class ServletWrapper implements IServletWrapper {

	protected IServletContext context;
	protected IServletConfig servletConfig;
	private Servlet servlet;

	public ServletWrapper(IServletContext context) {
		this.context = context;
	}

	public void initialize(IServletConfig config) throws Exception {
		this.servletConfig = config;
	}

	public IServletConfig getServletConfig() {
		return servletConfig;
	}

	/** The initialized servlet, loaded now if it was not. */
	public synchronized Servlet getServlet() throws Exception {
		if (servlet == null) {
			ClassLoader loader = ((WebApp) context).getClassLoader();
			Servlet instance = (Servlet) loader.loadClass(servletConfig.getClassName()).newInstance();
			instance.init(servletConfig);
			servlet = instance;
		}
		return servlet;
	}

	public void handleRequest(ServletRequest request, ServletResponse response) throws Exception {
		try {
			getServlet().service(request, response);
		} catch (UnavailableException e) {
			((HttpServletResponse) response).sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE, e.getMessage());
		}
	}

	public synchronized void destroy() {
		if (servlet != null) {
			servlet.destroy();
			servlet = null;
		}
	}
}
