// Stand-in for the engine's request type (com.ibm.ws.webcontainer.core.Request).
package com.ibm.ws.webcontainer.core;

import com.ibm.ws.webcontainer.webapp.WebAppDispatcherContext;

/**
 * The container's own request: its raw URI and port, and the dispatch state of the web application handling it.
 */
public interface Request {

	String getRequestURI();

	int getServerPort();

	WebAppDispatcherContext getWebAppDispatcherContext();

	void setWebAppDispatcherContext(WebAppDispatcherContext context);
}
