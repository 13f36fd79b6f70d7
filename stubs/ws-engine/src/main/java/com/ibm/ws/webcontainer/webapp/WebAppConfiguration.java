// Stand-in for the engine's web application configuration (com.ibm.ws.webcontainer.webapp.WebAppConfiguration).
package com.ibm.ws.webcontainer.webapp;

import com.ibm.ws.webcontainer.servlet.ServletMapping;
import com.ibm.wsspi.webcontainer.servlet.IServletConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What a deployment descriptor says of a web application: context root, servlets and their mappings, welcome
 * files, context parameters, MIME mappings, and the URL patterns of the serve-by-class-name invoker (none by
 * default).
 */
public class WebAppConfiguration {

	private final String id;
	private String contextRoot = "/"; //$NON-NLS-1$
	private String displayName;
	private final Map servletInfos = new LinkedHashMap();
	/** Servlet name to its list of ServletMapping. */
	protected final Map servletMappings = new HashMap();
	private final List welcomeFileList = new ArrayList();
	private final Map contextParams = new LinkedHashMap();
	private final Map mimeMappings = new HashMap();
	private final HashMap invokerAttributes = new HashMap();

	public WebAppConfiguration(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public String getContextRoot() {
		return contextRoot;
	}

	public void setContextRoot(String contextRoot) {
		this.contextRoot = contextRoot;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void addServletInfo(IServletConfig servletConfig) {
		servletInfos.put(servletConfig.getServletName(), servletConfig);
	}

	public IServletConfig getServletInfo(String servletName) {
		return (IServletConfig) servletInfos.get(servletName);
	}

	public Iterator getServletNames() {
		return servletInfos.keySet().iterator();
	}

	/** Maps a URL pattern to a declared servlet. */
	public void addServletMapping(String servletName, String urlPattern) {
		List mappings = (List) servletMappings.get(servletName);
		if (mappings == null) {
			mappings = new ArrayList();
			servletMappings.put(servletName, mappings);
		}
		mappings.add(new ServletMapping(getServletInfo(servletName), urlPattern));
	}

	public List getServletMappings(String servletName) {
		return (List) servletMappings.get(servletName);
	}

	public List getWelcomeFileList() {
		return welcomeFileList;
	}

	public Map getContextParams() {
		return contextParams;
	}

	public void addMimeMapping(String extension, String type) {
		mimeMappings.put(extension.toLowerCase(), type);
	}

	public String getMimeType(String extension) {
		return (String) mimeMappings.get(extension.toLowerCase());
	}

	/** URL pattern (e.g. "/servlet/*") to anything: the invoker serves those. */
	public HashMap getInvokerAttributes() {
		return invokerAttributes;
	}
}
