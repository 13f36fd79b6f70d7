// Stand-in for the engine's dispatch context (com.ibm.ws.webcontainer.webapp.WebAppDispatcherContext).
package com.ibm.ws.webcontainer.webapp;

import com.ibm.ws.security.core.SecurityContext;

import java.security.Principal;

import javax.servlet.http.HttpServletRequest;

/**
 * Where a request stands in a web application: servlet path, path info, whether security constraints apply
 * (not on a forward or include), and who the user is.
 */
public class WebAppDispatcherContext {

	private final WebApp webApp;
	private final WebAppDispatcherContext parent;
	private String servletPath = ""; //$NON-NLS-1$
	private String pathInfo;
	private boolean enforceSecurity = true;

	public WebAppDispatcherContext(WebApp webApp, WebAppDispatcherContext parent) {
		this.webApp = webApp;
		this.parent = parent;
	}

	public WebApp getWebApp() {
		return webApp;
	}

	public WebAppDispatcherContext getParent() {
		return parent;
	}

	public void setPathElements(String servletPath, String pathInfo) {
		this.servletPath = servletPath;
		this.pathInfo = pathInfo;
	}

	public String getServletPath() {
		return servletPath;
	}

	public String getPathInfo() {
		return pathInfo;
	}

	public boolean isEnforceSecurity() {
		return enforceSecurity;
	}

	public void setEnforceSecurity(boolean enforceSecurity) {
		this.enforceSecurity = enforceSecurity;
	}

	/** The user authenticated for this thread's request, or null. */
	public String getRemoteUser() {
		return SecurityContext.getUser();
	}

	public Principal getUserPrincipal() {
		return null;
	}

	public boolean isUserInRole(String role, HttpServletRequest request) {
		return false;
	}
}
