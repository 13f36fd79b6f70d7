// Stand-in for the engine's virtual host (com.ibm.ws.webcontainer.VirtualHost).
package com.ibm.ws.webcontainer;

import com.ibm.ejs.ras.Tr;
import com.ibm.ejs.ras.TraceComponent;
import com.ibm.ws.container.Container;
import com.ibm.ws.webcontainer.core.Request;
import com.ibm.ws.webcontainer.core.RequestMapper;
import com.ibm.ws.webcontainer.exception.WebGroupVHostNotFoundException;
import com.ibm.ws.webcontainer.webapp.WebApp;
import com.ibm.wsspi.webcontainer.RequestProcessor;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * A virtual host: maps each context root ("/ctx/*") to its web application.
 */
public class VirtualHost implements Container, RequestProcessor {

	protected static TraceComponent tc = Tr.register(VirtualHost.class, "Web Container", //$NON-NLS-1$
			"com.ibm.ws.webcontainer.resources.Messages"); //$NON-NLS-1$

	protected RequestMapper requestMapper = new RequestMapper();
	private String name;
	private VirtualHostConfiguration configuration;

	public VirtualHost(String name, Container parent) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void init(VirtualHostConfiguration configuration) {
		this.configuration = configuration;
	}

	public VirtualHostConfiguration getConfiguration() {
		return configuration;
	}

	/** Serves the web application at its context root. */
	public void addWebApplication(WebApp webApp) throws Exception {
		String contextPath = webApp.getContextPath();
		requestMapper.addMapping(contextPath + "/*", webApp); //$NON-NLS-1$
	}

	public void handleRequest(ServletRequest req, ServletResponse res) throws Exception {
		String uri = ((Request) req).getRequestURI();
		RequestProcessor webApp = requestMapper.map(uri);
		if (webApp == null) {
			throw new WebGroupVHostNotFoundException(uri);
		}
		webApp.handleRequest(req, res);
	}
}
