/*
 * Builds a launch target for modules on a PvcServer. It resolves the module object's URL, records
 * it and the module's bundle symbolic name as the URL and PLUGIN attributes of the server working
 * copy, saves, and returns a NullLaunchable. The URL therefore reaches the caller through the
 * server, not through the returned object. EJB modules, and web objects that are neither servlets
 * nor web resources, get a NullLaunchable with no attributes written; other servers or module
 * types get null.
 */
package com.ibm.pvc.tools.web.server.core;

import com.ibm.pvc.tools.web.WebPlugin;
import com.ibm.wtp.server.core.IServer;
import com.ibm.wtp.server.core.IServerWorkingCopy;
import com.ibm.wtp.server.core.model.ILaunchable;
import com.ibm.wtp.server.core.model.ILaunchableAdapterDelegate;
import com.ibm.wtp.server.core.model.IModuleObject;
import com.ibm.wtp.server.core.model.IServerDelegate;
import com.ibm.wtp.server.core.model.IURLProvider;
import com.ibm.wtp.server.core.util.NullLaunchable;
import com.ibm.wtp.server.j2ee.IEJBModule;
import com.ibm.wtp.server.j2ee.IWebModule;
import com.ibm.wtp.server.j2ee.Servlet;
import com.ibm.wtp.server.j2ee.WebResource;

import java.net.URL;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.osgi.service.resolver.BundleDescription;

public class PvcLaunchableAdapterDelegate implements ILaunchableAdapterDelegate {

	public ILaunchable getLaunchable(IServer server, IModuleObject moduleObject) {
		IServerDelegate serverDel = server.getDelegate();
		if (!(serverDel instanceof PvcServer))
			return null;
		if (moduleObject.getModule() instanceof IEJBModule)
			return new NullLaunchable();
		if (!(moduleObject.getModule() instanceof IWebModule))
			return null;
		try {
			// If the delegate is not an IURLProvider, the failed cast is caught below, logged, and
			// null is returned.
			URL url = ((IURLProvider)serverDel).getModuleRootURL(moduleObject.getModule());
			if (moduleObject instanceof Servlet) {
				Servlet servlet = (Servlet) moduleObject;
				if (servlet.getAlias() != null) {
					String alias = servlet.getAlias();
					// The leading slash is dropped so the alias resolves under the root URL: with
					// a root path ending in /ctx/, alias /hello gives /ctx/hello, whereas keeping
					// the slash would give /hello.
					if (alias.startsWith("/"))
						alias = alias.substring(1);
					url = new URL(url, alias);
				} else {
					// Without an alias, a class com.x.Foo maps to servlet/com.x.Foo under the
					// root.
					url = new URL(url, "servlet/" + servlet.getServletClassName()); //$NON-NLS-1$
				}
			} else if (moduleObject instanceof WebResource) {
				String path = ((WebResource) moduleObject).getPath().toString();
				if (path != null && path.startsWith("/") && path.length() > 0)
					path = path.substring(1);
				if (path != null && path.length() > 0)
					url = new URL(url, path);
			} else
				return new NullLaunchable();

			IServerWorkingCopy wc = server.getWorkingCopy();
			wc.setAttribute("URL", url.toString());
			BundleDescription bundle = PvcServer.bundleFromModule(moduleObject.getModule());
			if (bundle != null) {
				wc.setAttribute("PLUGIN", bundle.getSymbolicName());
			}
			wc.save(new NullProgressMonitor());

			return new NullLaunchable();
		} catch (Exception e) {
			WebPlugin.logError("Error getting URL for " + moduleObject, e);
		}
		return null;
	}

}
