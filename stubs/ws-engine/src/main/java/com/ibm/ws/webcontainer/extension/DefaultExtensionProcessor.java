// Stand-in for the engine's default (static file) processor (com.ibm.ws.webcontainer.extension.DefaultExtensionProcessor).
package com.ibm.ws.webcontainer.extension;

import com.ibm.ws.webcontainer.util.URIMatcher;
import com.ibm.ws.webcontainer.webapp.WebApp;
import com.ibm.wsspi.webcontainer.RequestProcessor;
import com.ibm.wsspi.webcontainer.extension.ExtensionProcessor;

import java.util.Collections;
import java.util.List;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * The processor for paths nothing else maps ("/"): static content and welcome files. JSP sources are on the
 * deny list.
 */
public abstract class DefaultExtensionProcessor implements ExtensionProcessor {

	protected WebApp _webapp;
	protected URIMatcher denyPatterns = new URIMatcher();
	protected List welcomeFileList;
	protected boolean redirectToWelcomeFile;

	public DefaultExtensionProcessor(WebApp webApp, java.util.HashMap params) {
		_webapp = webApp;
		welcomeFileList = webApp.getConfiguration().getWelcomeFileList();
		denyPatterns.put("*.jsp", "*.jsp"); //$NON-NLS-1$ //$NON-NLS-2$
		denyPatterns.put("*.jspx", "*.jspx"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public List getPatternList() {
		return Collections.singletonList("/"); //$NON-NLS-1$
	}

	/** The request URL as received (its URI still encoded). */
	protected StringBuffer getURLWithRequestURIEncoded(HttpServletRequest req) {
		return req.getRequestURL();
	}

	protected String removeLeadingSlashes(String path) {
		if (path == null) {
			return null;
		}
		int i = 0;
		while (i < path.length() && path.charAt(i) == '/') {
			i++;
		}
		return path.substring(i);
	}

	/** Runs the servlet filters for the request: this stand-in supports none, so there is nothing to run. */
	protected void invokeFilters(ServletRequest req, ServletResponse res, RequestProcessor target) {
	}
}
