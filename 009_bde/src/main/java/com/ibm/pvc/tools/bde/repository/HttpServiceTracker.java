package com.ibm.pvc.tools.bde.repository;

import javax.servlet.ServletException;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.service.http.HttpService;
import org.osgi.service.http.NamespaceException;
import org.osgi.util.tracker.ServiceTracker;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

public class HttpServiceTracker implements ServiceTrackerCustomizer 
{
	private ServiceTracker serviceTracker;
	private static BundleContext context;
	private HttpService httpService = null;
	
	/**
	 * Start tracking HttpService instances.
	 *
	 * @param context the bundle context
	 */
	public void start(BundleContext context) 
	{
		this.context = context;
		serviceTracker = new ServiceTracker(this.context, getHttpServiceClass().getName(), this);
		serviceTracker.open();
	}
	
	/**
	 * Stop tracking HttpService instances.
	 * @param context the bundle context
	 */
	public void stop(BundleContext context) 
	{
		serviceTracker.close();
	}
	
	/**
	 * Add an HttpService instance.
	 */
	public Object addingService(ServiceReference reference) 
	{
		httpService = (HttpService)context.getService(reference);
		if (httpService != null)
		{
			try
			{
				httpService.registerServlet("/" + IRepositoryConstants.UPLOAD_SERVLET_NAME, new ReceiveBundleServlet(), null, null);
			}
			catch (ServletException ex)
			{
			}
			catch (NamespaceException ex)
			{
				// This almost certainly means that the servlet is already registered
			}
		}

		return httpService;
	}
	
	public void modifiedService(ServiceReference reference, Object service) 
	{
	}

	/**
	 * Remove an HttpService instance.
	 */
	public void removedService(ServiceReference reference, Object service) 
	{
		HttpService removed = (HttpService)service;
		removed.unregister("/" + IRepositoryConstants.UPLOAD_SERVLET_NAME);
		context.ungetService(reference);
		if (httpService == removed)
			httpService = null;
	}
	
	/**
	 * Whether an HttpService instance is currently tracked.
	 */
	public boolean isHttpServiceActive()
	{
		boolean rtn = false;
		if (httpService != null)
			rtn = true;
		return rtn;
	}

	static Class httpServiceClass;

	/**
	 * Helper method to load <code>org.osgi.service.http.HttpService</code>
	 * class by <code>Class.forName</code>, caching the result.
	 *
	 * @return the class object of <code>org.osgi.service.http.HttpService</code>.
	 */

	private static Class getHttpServiceClass() {
		Class rtn = httpServiceClass;
		if (rtn == null) {
			try {
				String name = "org.osgi.service.http.HttpService";  //$NON-NLS-1$
				httpServiceClass = rtn = Class.forName(name);
			}
			catch (ClassNotFoundException ex) {
				throw new NoClassDefFoundError(ex.getMessage());
			}
		}

		return rtn;
	}
}
