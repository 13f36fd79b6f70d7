// Stand-in for the embedded device management server bundle (com.tivoli.eDMS): starts the server, which keeps its
// registered software in the bundle's data area.
package com.tivoli.eDMS.internal;

import com.tivoli.dms.api.DeviceJobManagerService;
import com.tivoli.dms.api.DeviceManagerService;
import com.tivoli.dms.api.JobManagerService;
import com.tivoli.dms.api.NamedQueryManagerService;
import com.tivoli.dms.api.SoftwareManagerService;
import com.tivoli.eDMS.eDMSLocalManagerService;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.service.http.HttpService;
import org.osgi.util.tracker.ServiceTracker;

/**
 * Registers the server as each of the device management services, and its device endpoint with
 * every HTTP service that appears.
 */
public class Activator implements BundleActivator {

	private static final Class[] SERVICES = { DeviceManagerService.class, JobManagerService.class,
			DeviceJobManagerService.class, SoftwareManagerService.class, NamedQueryManagerService.class,
			eDMSLocalManagerService.class };

	private ServiceTracker httpTracker;

	public void start(final BundleContext context) throws Exception {
		final DeviceManagementServer server = new DeviceManagementServer(context.getDataFile("software"));
		for (int i = 0; i < SERVICES.length; i++)
			context.registerService(SERVICES[i].getName(), server, null);
		httpTracker = new ServiceTracker(context, HttpService.class.getName(), null) {
			public Object addingService(ServiceReference reference) {
				HttpService http = (HttpService) super.addingService(reference);
				try {
					http.registerServlet(DeviceSessionServlet.ALIAS, new DeviceSessionServlet(server), null, null);
				} catch (Exception e) {
					System.err.println("eDMS: the device endpoint could not be registered: " + e);
				}
				return http;
			}

			public void removedService(ServiceReference reference, Object service) {
				((HttpService) service).unregister(DeviceSessionServlet.ALIAS);
				super.removedService(reference, service);
			}
		};
		httpTracker.open();
	}

	public void stop(BundleContext context) {
		httpTracker.close();
	}
}
