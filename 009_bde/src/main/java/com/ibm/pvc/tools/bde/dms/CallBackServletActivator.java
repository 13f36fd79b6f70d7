/*
 * Watches the OSGi registry for HTTP services and, for each one that appears, registers a CallBack
 * servlet at CallBack.SERVLET_URI; it unregisters the servlet when that service goes away. start
 * must come before stop, since stop closes the tracker that start creates. The bundle context is
 * kept in a static field that addingService and removedService read.
 */
package com.ibm.pvc.tools.bde.dms;

import javax.servlet.ServletException;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.service.http.HttpService;
import org.osgi.service.http.NamespaceException;
import org.osgi.util.tracker.ServiceTracker;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

public class CallBackServletActivator implements ServiceTrackerCustomizer {
	private static BundleContext context;

	private ServiceTracker httpServiceTracker;

	public void start(BundleContext context) {
		CallBackServletActivator.context = context;
		Class clazz;
		// The HttpService class is looked up once and cached in a static field; a missing class is
		// rethrown as NoClassDefFoundError.
		if (httpServiceClassCache != null) {
			clazz = httpServiceClassCache;
		} else {
			try {
				clazz = Class.forName("org.osgi.service.http.HttpService"); //$NON-NLS-1$
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			httpServiceClassCache = clazz;
		}
		httpServiceTracker = new ServiceTracker(CallBackServletActivator.context, clazz.getName(), this);
		httpServiceTracker.open();
	}

	public void stop(BundleContext context) {
		httpServiceTracker.close();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.osgi.util.tracker.ServiceTrackerCustomizer#addingService(org.osgi.framework.ServiceReference)
	 */
	public Object addingService(ServiceReference ref) {
		HttpService httpService = (HttpService) context.getService(ref);

		if (httpService != null) {
			try {
				// Registration errors are only printed; the service is still returned, so the
				// tracker keeps it and later calls removedService for it.
				httpService.registerServlet(CallBack.SERVLET_URI, new CallBack(), null, null);
			} catch (ServletException se) {
				se.printStackTrace();

			} catch (NamespaceException ne) {
				ne.printStackTrace();

			}
		}
		return httpService;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.osgi.util.tracker.ServiceTrackerCustomizer#modifiedService(org.osgi.framework.ServiceReference,
	 *      java.lang.Object)
	 */
	public void modifiedService(ServiceReference ref, Object service) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.osgi.util.tracker.ServiceTrackerCustomizer#removedService(org.osgi.framework.ServiceReference,
	 *      java.lang.Object)
	 */
	public void removedService(ServiceReference ref, Object service) {
		HttpService httpService = (HttpService) service;
		httpService.unregister(CallBack.SERVLET_URI);
		// Releases the reference obtained by getService in addingService.
		context.ungetService(ref);
	}

	static Class httpServiceClassCache;
}
