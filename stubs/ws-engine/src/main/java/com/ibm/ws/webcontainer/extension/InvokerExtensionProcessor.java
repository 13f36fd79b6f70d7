// Stand-in for the engine's serve-by-class-name processor (com.ibm.ws.webcontainer.extension.InvokerExtensionProcessor).
package com.ibm.ws.webcontainer.extension;

import com.ibm.ws.webcontainer.core.Request;
import com.ibm.ws.webcontainer.servlet.ServletConfig;
import com.ibm.ws.webcontainer.webapp.WebApp;
import com.ibm.ws.webcontainer.webapp.WebAppDispatcherContext;
import com.ibm.wsspi.webcontainer.servlet.IServletWrapper;
import com.ibm.wsspi.webcontainer.util.ServletUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Serves servlets by class name under its patterns (the keys of the invoker attributes, e.g. "/servlet/*"):
 * "/servlet/a.B/x" runs class a.B with path info "/x"; 404 when there is no such class.
 */
public abstract class InvokerExtensionProcessor extends WebExtensionProcessor {

	private final HashMap extensionMappings;
	private final Map wrappers = new HashMap();

	public InvokerExtensionProcessor(WebApp webApp, HashMap extensionMappings) {
		super(webApp);
		this.extensionMappings = extensionMappings == null ? new HashMap() : extensionMappings;
	}

	public List getPatternList() {
		return new ArrayList(extensionMappings.keySet());
	}

	public void handleRequest(ServletRequest req, ServletResponse res) throws Exception {
		HttpServletRequest request = (HttpServletRequest) req;
		String pathInfo = request.getPathInfo();
		if (pathInfo == null || pathInfo.length() < 2) {
			((HttpServletResponse) res).sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		int end = pathInfo.indexOf('/', 1);
		String className = end < 0 ? pathInfo.substring(1) : pathInfo.substring(1, end);
		WebAppDispatcherContext context = ((Request) ServletUtil.unwrapRequest(req)).getWebAppDispatcherContext();
		context.setPathElements(request.getServletPath() + "/" + className, end < 0 ? null : pathInfo.substring(end)); //$NON-NLS-1$
		IServletWrapper wrapper;
		synchronized (wrappers) {
			wrapper = (IServletWrapper) wrappers.get(className);
			if (wrapper == null) {
				ServletConfig config = new ServletConfig(className);
				config.setClassName(className);
				config.setServletContext(extensionContext);
				wrapper = createServletWrapper(config);
				wrappers.put(className, wrapper);
			}
		}
		try {
			wrapper.handleRequest(req, res);
		} catch (ClassNotFoundException e) {
			synchronized (wrappers) {
				wrappers.remove(className);
			}
			((HttpServletResponse) res).sendError(HttpServletResponse.SC_NOT_FOUND);
		}
	}
}
