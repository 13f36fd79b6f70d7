// Stand-in for the engine's web container (com.ibm.ws.webcontainer.WebContainer).
package com.ibm.ws.webcontainer;

import com.ibm.ejs.ras.Tr;
import com.ibm.ejs.ras.TraceComponent;
import com.ibm.ws.container.Container;
import com.ibm.ws.http.HttpRequest;
import com.ibm.ws.http.MimeEntry;
import com.ibm.ws.security.core.SecurityContext;
import com.ibm.ws.webcontainer.exception.WebAppNotLoadedException;
import com.ibm.ws.webcontainer.exception.WebGroupVHostNotFoundException;
import com.ibm.ws.webcontainer.http.HttpConnection;
import com.ibm.ws.webcontainer.httpsession.SessionMgrComponentImpl;
import com.ibm.ws.webcontainer.srt.SRTConnectionContext;
import com.ibm.ws.webcontainer.srt.SRTServletRequest;
import com.ibm.ws.webcontainer.srt.SRTServletResponse;
import com.ibm.ws.webcontainer.util.VirtualHostMapper;
import com.ibm.ws.webcontainer.webapp.DeployedModule;
import com.ibm.ws.webcontainer.webapp.WebApp;
import com.ibm.wsspi.webcontainer.RequestProcessor;
import com.ibm.wsspi.webcontainer.extension.ExtensionFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

/**
 * The container: maps "host:port" to virtual hosts, answers each request a transport reads, deploys web
 * applications and holds the extension factories they get processors from.
 */
public class WebContainer implements Container {

	protected static TraceComponent tc = Tr.register(WebContainer.class, "Web Container", //$NON-NLS-1$
			"com.ibm.ws.webcontainer.resources.Messages"); //$NON-NLS-1$

	protected static WebContainer self;

	private static final List extensionFactories = new ArrayList();

	protected VirtualHostMapper requestMapper = new VirtualHostMapper();

	private final String name;
	private Map mimeTypes = new HashMap();
	private SessionMgrComponentImpl sessionManager;

	public WebContainer(String name, Container parent) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public static WebContainer getWebContainer() {
		return self;
	}

	public static void addExtensionFactory(ExtensionFactory factory) {
		synchronized (extensionFactories) {
			extensionFactories.add(factory);
		}
	}

	public static void removeExtensionFactory(ExtensionFactory factory) {
		synchronized (extensionFactories) {
			extensionFactories.remove(factory);
		}
	}

	/** Takes the MIME types of the configuration. */
	public void initialize(WebContainerConfiguration config) {
		Map types = new HashMap();
		MimeEntry[] entries = config.getMimeMappings();
		for (int i = 0; i < entries.length; i++) {
			if (entries[i] != null) {
				String[] extensions = entries[i].getExtensions();
				for (int j = 0; j < extensions.length; j++) {
					types.put(extensions[j].toLowerCase(), entries[i].getType());
				}
			}
		}
		mimeTypes = types;
	}

	/** The MIME type of a file extension (without the dot), or null. */
	public String getMimeType(String extension) {
		return (String) mimeTypes.get(extension.toLowerCase());
	}

	public String getURIEncoding() {
		return "UTF-8"; //$NON-NLS-1$
	}

	public SessionMgrComponentImpl getSessionManager() {
		return sessionManager;
	}

	public void setSessionManager(SessionMgrComponentImpl sessionManager) {
		this.sessionManager = sessionManager;
	}

	/**
	 * Deploys the module's web application on the virtual host it names (else the first), with a processor
	 * from each extension factory; loadOnStartup initializes its load-on-startup servlets now.
	 */
	public void addWebApplication(DeployedModule module, boolean loadOnStartup) throws WebAppNotLoadedException {
		com.ibm.ws.webcontainer.VirtualHost host = null;
		Iterator hosts = requestMapper.targets().iterator();
		while (hosts.hasNext()) {
			com.ibm.ws.webcontainer.VirtualHost candidate = (com.ibm.ws.webcontainer.VirtualHost) hosts.next();
			if (host == null || candidate.getName().equals(module.getVirtualHostName())) {
				host = candidate;
			}
		}
		if (host == null) {
			throw new WebAppNotLoadedException("No virtual host for " + module.getContextRoot()); //$NON-NLS-1$
		}
		List factories;
		synchronized (extensionFactories) {
			factories = new ArrayList(extensionFactories);
		}
		try {
			WebApp webApp = module.getWebApp();
			webApp.initialize(module.getWebAppConfig(), module.getClassLoader(), factories, loadOnStartup);
			host.addWebApplication(webApp);
		} catch (Throwable t) {
			throw new WebAppNotLoadedException(module.getContextRoot(), t);
		}
	}

	protected SRTConnectionContext getConnectionContext() {
		return new SRTConnectionContext();
	}

	protected void releaseConnectionContext(SRTConnectionContext context) {
	}

	/** Answers a request read by a transport: 404 when no virtual host or application serves it, 500 on failure. */
	public void handleRequest(HttpRequest request, HttpConnection connection) throws IOException {
		SRTConnectionContext context = getConnectionContext();
		try {
			SecurityContext.setUser(null);
			SRTServletRequest req = context.getRequest();
			SRTServletResponse res = context.getResponse();
			req.initForNextRequest(request, res);
			res.initForNextResponse(req, connection.getOutputStream());
			try {
				RequestProcessor host = requestMapper.map(req.getServerName().toLowerCase() + ":" + req.getServerPort()); //$NON-NLS-1$
				if (host == null) {
					throw new WebGroupVHostNotFoundException(req.getRequestURI());
				}
				host.handleRequest(req, res);
			} catch (WebGroupVHostNotFoundException e) {
				if (!res.isCommitted()) {
					res.sendError(HttpServletResponse.SC_NOT_FOUND, e.getMessage());
				}
			} catch (Throwable t) {
				Tr.error(tc, "ERROR_HANDLING_REQUEST", new Object[] { req.getRequestURI(), t }); //$NON-NLS-1$
				com.ibm.ws.ffdc.FFDCFilter.processException(t, WebContainer.class.getName(), "1", this); //$NON-NLS-1$
				if (!res.isCommitted()) {
					res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				}
			}
			res.finish();
		} finally {
			SecurityContext.setUser(null);
			releaseConnectionContext(context);
		}
	}
}
