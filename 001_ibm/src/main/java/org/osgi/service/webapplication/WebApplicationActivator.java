package org.osgi.service.webapplication;

import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.Properties;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * Activator of a web application bundle (named by its manifest): registers the bundle's WebApplication service with
 * the context root ("webapp.context") and content location ("webapp.content.location") of its wab.properties, at the
 * bundle's root (a workspace project) or in WEB-INF/ (an exported bundle); the web container then serves it.
 */
public class WebApplicationActivator implements BundleActivator, WebApplication {

	private ServiceRegistration registration;

	public void start(BundleContext context) throws Exception {
		URL wab = context.getBundle().getEntry("wab.properties"); //$NON-NLS-1$
		if (wab == null)
			wab = context.getBundle().getEntry("WEB-INF/wab.properties"); //$NON-NLS-1$
		Properties settings = new Properties();
		InputStream in = wab.openStream();
		try {
			settings.load(in);
		} finally {
			in.close();
		}
		Hashtable properties = new Hashtable();
		properties.put("webapp.context", settings.getProperty("webapp.context")); //$NON-NLS-1$ //$NON-NLS-2$
		if (settings.getProperty("webapp.content.location") != null) //$NON-NLS-1$
			properties.put("webapp.content.location", settings.getProperty("webapp.content.location")); //$NON-NLS-1$ //$NON-NLS-2$
		registration = context.registerService(WebApplication.class.getName(), this, properties);
	}

	public void stop(BundleContext context) {
		registration.unregister();
	}
}
