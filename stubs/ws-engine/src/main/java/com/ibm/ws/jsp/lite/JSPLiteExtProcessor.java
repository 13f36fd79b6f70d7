// Stand-in for the JSP runtime's processor of precompiled JSPs (com.ibm.ws.jsp.lite.JSPLiteExtProcessor).
package com.ibm.ws.jsp.lite;

import com.ibm.ws.jsp.translator.utils.NameMangler;
import com.ibm.ws.webcontainer.servlet.ServletConfig;
import com.ibm.ws.webcontainer.webapp.WebApp;
import com.ibm.wsspi.webcontainer.RequestProcessor;
import com.ibm.wsspi.webcontainer.extension.ExtensionProcessor;
import com.ibm.wsspi.webcontainer.servlet.IServletContext;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Serves "*.jsp" with the JSP's precompiled servlet class, loaded through the web application: "/dir/page.jsp"
 * is class cynovik.dir._page (see NameMangler); 404 when there is no such class. JSP sources are not compiled.
 */
public class JSPLiteExtProcessor implements ExtensionProcessor {

	protected IServletContext context;
	private final Map wrappers = new HashMap();

	public JSPLiteExtProcessor(IServletContext context) throws Exception {
		this.context = context;
	}

	public List getPatternList() {
		return Collections.singletonList("*.jsp"); //$NON-NLS-1$
	}

	/** The precompiled class name of the JSP at this path. */
	public static String getJspClassName(String path) {
		String directory = path.substring(0, path.lastIndexOf('/') + 1);
		String packageName = directory.equals("/") ? "cynovik" : "cynovik." + NameMangler.handlePackageName(directory); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		if (packageName.endsWith(".")) { //$NON-NLS-1$
			packageName = packageName.substring(0, packageName.length() - 1);
		}
		return packageName + "." + NameMangler.mangleClassName(path); //$NON-NLS-1$
	}

	public void handleRequest(ServletRequest req, ServletResponse res) throws Exception {
		HttpServletRequest request = (HttpServletRequest) req;
		String path = request.getServletPath() + (request.getPathInfo() == null ? "" : request.getPathInfo()); //$NON-NLS-1$
		RequestProcessor wrapper;
		synchronized (wrappers) {
			wrapper = (RequestProcessor) wrappers.get(path);
			if (wrapper == null) {
				ServletConfig config = new ServletConfig(path);
				config.setClassName(getJspClassName(path));
				config.setFileName(path);
				config.setIsJsp(Boolean.TRUE);
				config.setServletContext(context);
				wrapper = ((WebApp) context).getWebExtensionProcessor().createServletWrapper(config);
				wrappers.put(path, wrapper);
			}
		}
		try {
			wrapper.handleRequest(req, res);
		} catch (ClassNotFoundException e) {
			synchronized (wrappers) {
				wrappers.remove(path);
			}
			((HttpServletResponse) res).sendError(HttpServletResponse.SC_NOT_FOUND, path);
		}
	}
}
