// Stand-in for the JSF runtime's extension factory (com.ibm.ws.jsf.extprocessor.JSFExtensionFactory).
package com.ibm.ws.jsf.extprocessor;

import com.ibm.wsspi.webcontainer.extension.ExtensionFactory;
import com.ibm.wsspi.webcontainer.extension.ExtensionProcessor;
import com.ibm.wsspi.webcontainer.servlet.IServletContext;

import java.util.Collections;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Gives each web application a processor for "*.faces" requests. No JSF runtime is rebuilt here: a request for
 * a view "/x.faces" is forwarded to the view's page "/x.jsp".
 */
public class JSFExtensionFactory implements ExtensionFactory {

	public ExtensionProcessor createExtensionProcessor(final IServletContext webapp) throws Exception {
		return new ExtensionProcessor() {
			public List getPatternList() {
				return Collections.singletonList("*.faces"); //$NON-NLS-1$
			}

			public void handleRequest(ServletRequest req, ServletResponse res) throws Exception {
				String view = ((HttpServletRequest) req).getServletPath();
				RequestDispatcher page = webapp.getRequestDispatcher(view.substring(0, view.lastIndexOf('.')) + ".jsp"); //$NON-NLS-1$
				if (page == null) {
					((HttpServletResponse) res).sendError(HttpServletResponse.SC_NOT_FOUND, view);
				} else {
					page.forward(req, res);
				}
			}
		};
	}
}
