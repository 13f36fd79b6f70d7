// Stand-in for the runtime's device agent bundle: registers the agent servlet with the HTTP service.
package com.ibm.osg.service.osgiagent;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.service.http.HttpService;
import org.osgi.util.tracker.ServiceTracker;

/**
 * The device is named by the framework property osgiagent.device.name, else
 * "runtime-" and the HTTP port.
 */
public class AgentActivator implements BundleActivator {

	private ServiceTracker httpTracker;

	private DeviceTree tree;

	public void start(BundleContext context) {
		String name = context.getProperty("osgiagent.device.name");
		if (name == null)
			name = "runtime-" + context.getProperty("org.osgi.service.http.port");
		final DeviceAgent agent = new DeviceAgent(context, name);
		try {
			tree = new DeviceTree(context, agent);
			tree.open();
		} catch (NoClassDefFoundError e) {
			// the device management library (optional import) is not in this framework: no tree
		}
		httpTracker = new ServiceTracker(context, HttpService.class.getName(), null) {
			public Object addingService(ServiceReference reference) {
				HttpService http = (HttpService) super.addingService(reference);
				try {
					http.registerServlet(AgentServlet.ALIAS, new AgentServlet(agent, tree), null, null);
				} catch (Exception e) {
					System.err.println("device agent: the servlet could not be registered: " + e);
				}
				return http;
			}

			public void removedService(ServiceReference reference, Object service) {
				((HttpService) service).unregister(AgentServlet.ALIAS);
				super.removedService(reference, service);
			}
		};
		httpTracker.open();
	}

	public void stop(BundleContext context) {
		httpTracker.close();
		if (tree != null)
			tree.close();
	}
}
