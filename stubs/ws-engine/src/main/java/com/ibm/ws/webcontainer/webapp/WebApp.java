// Stand-in for the engine's web application (com.ibm.ws.webcontainer.webapp.WebApp).
package com.ibm.ws.webcontainer.webapp;

import com.ibm.ejs.ras.Tr;
import com.ibm.ejs.ras.TraceComponent;
import com.ibm.ws.container.Container;
import com.ibm.ws.http.HttpRequest;
import com.ibm.ws.webcontainer.WebContainer;
import com.ibm.ws.webcontainer.core.Request;
import com.ibm.ws.webcontainer.core.RequestMapper;
import com.ibm.ws.webcontainer.extension.WebExtensionProcessor;
import com.ibm.ws.webcontainer.servlet.ServletConfig;
import com.ibm.ws.webcontainer.servlet.ServletMapping;
import com.ibm.ws.webcontainer.servlet.ServletWrapper;
import com.ibm.wsspi.webcontainer.RequestProcessor;
import com.ibm.wsspi.webcontainer.extension.ExtensionFactory;
import com.ibm.wsspi.webcontainer.extension.ExtensionProcessor;
import com.ibm.wsspi.webcontainer.servlet.IServletConfig;
import com.ibm.wsspi.webcontainer.servlet.IServletContext;
import com.ibm.wsspi.webcontainer.util.ServletUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

/**
 * A web application: its servlet context, and the mapping of paths under its context root to servlets,
 * extension processors (one per extension factory), the login/logout processors (/j_security_check,
 * /ibm_security_logout), the invoker and the default (static file) processor. Servlet filters and listeners
 * are not supported by this stand-in.
 */
public abstract class WebApp implements IServletContext, RequestProcessor, Container {

	protected static TraceComponent tc = Tr.register(WebApp.class, "Web Container", //$NON-NLS-1$
			"com.ibm.ws.webcontainer.resources.Messages"); //$NON-NLS-1$

	/** The mapping of the directory browsing servlet (not served by this stand-in). */
	public static final String DIR_BROWSING_MAPPING = "/servlet/com.ibm.ws.webcontainer.servlet.DirectoryBrowsingServlet"; //$NON-NLS-1$

	protected WebAppConfiguration config;
	protected RequestMapper requestMapper = new RequestMapper();

	private final String id;
	private final Hashtable attributes = new Hashtable();
	private ClassLoader classLoader;

	public WebApp(String id, Container parent) {
		this.id = id;
	}

	public String getName() {
		return id;
	}

	/** Sets the application up from its configuration; called when it is deployed. */
	public void initialize(WebAppConfiguration config, ClassLoader classLoader, List extensionFactories, boolean loadOnStartup) throws Exception {
		this.config = config;
		this.classLoader = classLoader;
		setAttribute("javax.servlet.context.tempdir", new File(getTempDirectory())); //$NON-NLS-1$
		WebExtensionProcessor servlets = getWebExtensionProcessor();
		for (Iterator names = config.getServletNames(); names.hasNext();) {
			IServletConfig servletConfig = config.getServletInfo((String) names.next());
			if (servletConfig instanceof ServletConfig) {
				((ServletConfig) servletConfig).setServletContext(this);
			}
			RequestProcessor wrapper = servlets.createServletWrapper(servletConfig);
			List mappings = config.getServletMappings(servletConfig.getServletName());
			for (int i = 0; mappings != null && i < mappings.size(); i++) {
				requestMapper.addMapping(((ServletMapping) mappings.get(i)).getUrlPattern(), wrapper);
			}
			if (loadOnStartup && servletConfig instanceof ServletConfig && ((ServletConfig) servletConfig).getLoadOnStartup() >= 0
					&& wrapper instanceof ServletWrapper) {
				((ServletWrapper) wrapper).getServlet();
			}
		}
		addPatterns(getLoginProcessor(), "/j_security_check"); //$NON-NLS-1$
		addPatterns(getLogoutProcessor(), "/ibm_security_logout"); //$NON-NLS-1$
		for (int i = 0; i < extensionFactories.size(); i++) {
			addPatterns(((ExtensionFactory) extensionFactories.get(i)).createExtensionProcessor(this), null);
		}
		Object invoker = getInvokerExtensionProcessor(this);
		if (invoker instanceof ExtensionProcessor) {
			addPatterns((ExtensionProcessor) invoker, null);
		}
		addPatterns(getDefaultExtensionProcessor(this, new HashMap()), null);
	}

	/** Maps the processor's patterns (or the one given) that nothing is mapped to yet. */
	private void addPatterns(ExtensionProcessor processor, String pattern) throws Exception {
		if (processor == null) {
			return;
		}
		List patterns = pattern != null ? Collections.singletonList(pattern) : processor.getPatternList();
		for (int i = 0; patterns != null && i < patterns.size(); i++) {
			if (requestMapper.get((String) patterns.get(i)) == null) {
				requestMapper.addMapping((String) patterns.get(i), processor);
			}
		}
	}

	public WebAppConfiguration getConfiguration() {
		return config;
	}

	public RequestMapper getRequestMapper() {
		return requestMapper;
	}

	public void addMappingTarget(String path, RequestProcessor target) throws Exception {
		requestMapper.addMapping(path, target);
	}

	public ClassLoader getClassLoader() {
		return classLoader;
	}

	/** The context path: "" for the root context. */
	public String getContextPath() {
		String root = config.getContextRoot();
		return root == null || root.equals("/") ? "" : root; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** Dispatches to what the path under the context root maps to, with its servlet path and path info. */
	public void handleRequest(ServletRequest request, ServletResponse response) throws Exception {
		Request req = (Request) ServletUtil.unwrapRequest(request);
		String uri = HttpRequest.decode(req.getRequestURI(), WebContainer.getWebContainer().getURIEncoding(), false);
		String path = uri.length() > getContextPath().length() ? uri.substring(getContextPath().length()) : "/"; //$NON-NLS-1$
		WebAppDispatcherContext previous = req.getWebAppDispatcherContext();
		req.setWebAppDispatcherContext(createDispatchContext());
		try {
			if (!dispatch(path, request, response)) {
				((HttpServletResponse) response).sendError(HttpServletResponse.SC_NOT_FOUND);
			}
		} finally {
			req.setWebAppDispatcherContext(previous);
		}
	}

	/** Sets the path elements for the path's mapping and runs its target; false when nothing maps it. */
	boolean dispatch(String path, ServletRequest request, ServletResponse response) throws Exception {
		String pattern = requestMapper.matchPattern(path);
		if (pattern == null) {
			return false;
		}
		WebAppDispatcherContext context = ((Request) ServletUtil.unwrapRequest(request)).getWebAppDispatcherContext();
		if (pattern.endsWith("/*")) { //$NON-NLS-1$
			String servletPath = pattern.substring(0, pattern.length() - 2);
			context.setPathElements(servletPath, path.length() > servletPath.length() ? path.substring(servletPath.length()) : null);
		} else if (pattern.equals("/")) {
			// the default processor sees the whole path as path info
			context.setPathElements("", path); //$NON-NLS-1$
		} else {
			context.setPathElements(path, null);
		}
		((RequestProcessor) requestMapper.get(pattern)).handleRequest(request, response);
		return true;
	}

	public WebAppDispatcherContext createDispatchContext() {
		return new WebAppDispatcherContext(this, null);
	}

	public abstract ExtensionProcessor getLoginProcessor();

	public abstract ExtensionProcessor getLogoutProcessor();

	public abstract WebExtensionProcessor getWebExtensionProcessor();

	protected abstract ExtensionProcessor getDefaultExtensionProcessor(WebApp app, HashMap map);

	protected abstract Object getInvokerExtensionProcessor(WebApp app);

	public abstract String getTempDirectory();

	// ServletContext

	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	public Enumeration getAttributeNames() {
		return attributes.keys();
	}

	public void setAttribute(String name, Object value) {
		if (value == null) {
			attributes.remove(name);
		} else {
			attributes.put(name, value);
		}
	}

	public void removeAttribute(String name) {
		attributes.remove(name);
	}

	public ServletContext getContext(String uripath) {
		return null;
	}

	public int getMajorVersion() {
		return 2;
	}

	public int getMinorVersion() {
		return 4;
	}

	public String getMimeType(String file) {
		int dot = file.lastIndexOf('.');
		if (dot < 0) {
			return null;
		}
		String extension = file.substring(dot + 1);
		String type = config.getMimeType(extension);
		return type != null ? type : WebContainer.getWebContainer().getMimeType(extension);
	}

	public InputStream getResourceAsStream(String path) {
		try {
			URL url = getResource(path);
			return url == null ? null : url.openStream();
		} catch (IOException e) {
			return null;
		}
	}

	public abstract URL getResource(String path) throws MalformedURLException;

	public abstract Set getResourcePaths(String path);

	public abstract String getRealPath(String path);

	/** A dispatcher for a path under the context root ("/..."); null for other paths. */
	public RequestDispatcher getRequestDispatcher(final String target) {
		if (target == null || !target.startsWith("/")) { //$NON-NLS-1$
			return null;
		}
		// Any query string in the target is cut off and dropped here, so its parameters never
		// reach the dispatched request in this stub, unlike the servlet specification, which
		// merges them into the request's parameters for a forward or include.
		final String path = target.indexOf('?') < 0 ? target : target.substring(0, target.indexOf('?'));
		return new RequestDispatcher() {
			// No javax.servlet.forward.* request attributes (request_uri, context_path,
			// servlet_path, path_info, query_string) are set on a forward in this stub, whereas a
			// Servlet 2.4 container sets them to the original request's values before running the
			// target.
			public void forward(ServletRequest request, ServletResponse response) throws ServletException, IOException {
				response.resetBuffer();
				run(request, response, false);
			}

			public void include(ServletRequest request, ServletResponse response) throws ServletException, IOException {
				// The include attributes set here never include
				// javax.servlet.include.query_string, which the servlet specification sets for an
				// include, since the query string of the target is discarded above.
				request.setAttribute("javax.servlet.include.request_uri", getContextPath() + path); //$NON-NLS-1$
				request.setAttribute("javax.servlet.include.context_path", getContextPath()); //$NON-NLS-1$
				try {
					run(request, response, true);
				} finally {
					request.removeAttribute("javax.servlet.include.request_uri"); //$NON-NLS-1$
					request.removeAttribute("javax.servlet.include.context_path"); //$NON-NLS-1$
					request.removeAttribute("javax.servlet.include.servlet_path"); //$NON-NLS-1$
					request.removeAttribute("javax.servlet.include.path_info"); //$NON-NLS-1$
				}
			}

			private void run(ServletRequest request, ServletResponse response, boolean include) throws ServletException, IOException {
				Request req = (Request) ServletUtil.unwrapRequest(request);
				WebAppDispatcherContext previous = req.getWebAppDispatcherContext();
				WebAppDispatcherContext context = createDispatchContext();
				context.setEnforceSecurity(false);
				req.setWebAppDispatcherContext(context);
				try {
					if (include) {
						String pattern = requestMapper.matchPattern(path);
						boolean prefix = pattern != null && pattern.endsWith("/*"); //$NON-NLS-1$
						String servletPath = prefix ? pattern.substring(0, pattern.length() - 2) : path;
						request.setAttribute("javax.servlet.include.servlet_path", servletPath); //$NON-NLS-1$
						if (prefix && path.length() > servletPath.length()) {
							request.setAttribute("javax.servlet.include.path_info", path.substring(servletPath.length())); //$NON-NLS-1$
						}
					}
					if (!dispatch(path, request, response)) {
						((HttpServletResponse) response).sendError(HttpServletResponse.SC_NOT_FOUND);
					}
				} catch (ServletException e) {
					throw e;
				} catch (IOException e) {
					throw e;
				} catch (Exception e) {
					throw new ServletException(e);
				} finally {
					req.setWebAppDispatcherContext(previous);
				}
			}
		};
	}

	/**
	 * This stub gives null for every name, unlike a servlet container, which returns a dispatcher
	 * for a servlet declared in the application under that name.
	 */
	public RequestDispatcher getNamedDispatcher(String name) {
		return null;
	}

	public Servlet getServlet(String name) throws ServletException {
		return null;
	}

	public Enumeration getServlets() {
		return Collections.enumeration(Collections.EMPTY_LIST);
	}

	public Enumeration getServletNames() {
		return Collections.enumeration(Collections.EMPTY_LIST);
	}

	public void log(String msg) {
		Tr.warning(tc, getName() + ": " + msg); //$NON-NLS-1$
	}

	public void log(Exception exception, String msg) {
		log(msg, exception);
	}

	public void log(String message, Throwable throwable) {
		Tr.warning(tc, getName() + ": " + message, throwable); //$NON-NLS-1$
	}

	public String getInitParameter(String name) {
		return (String) config.getContextParams().get(name);
	}

	public Enumeration getInitParameterNames() {
		return Collections.enumeration(config.getContextParams().keySet());
	}

	public String getServletContextName() {
		return config.getDisplayName();
	}
}
