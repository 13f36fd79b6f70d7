/*
 * Links the OSGi service registry to the DMS client layer by tracking six DMS service interfaces
 * and handing each matching service to the shared DMSClientManager instance. start creates one
 * tracker per interface with this object as customizer, so every tracker calls back into
 * addingService and removedService. The bundle context is kept in a static field that those
 * callbacks read, so start must run before any callback. stop closes the trackers that start
 * created.
 */
package com.ibm.pvc.tools.bde.dms;

import com.tivoli.dms.api.DeviceJobManagerService;
import com.tivoli.dms.api.DeviceManagerService;
import com.tivoli.dms.api.JobManagerService;
import com.tivoli.dms.api.NamedQueryManagerService;
import com.tivoli.dms.api.SoftwareManagerService;
import com.tivoli.eDMS.eDMSLocalManagerService;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

public class ServicesTracker implements ServiceTrackerCustomizer {

	/**
	 * Fully qualified interface names, computed once in the static block; each one is both a
	 * tracker filter and the value matched against a service's objectClass entries.
	 */
	private static String deviceJobServiceClass;
	private static String softwareServiceClass;
	private static String localManagerServiceClass;
	private static String jobServiceClass;
	private static String namedQueryServiceClass;
	private static String deviceServiceClass;

	private ServiceTracker deviceJobServiceTracker = null;
	private ServiceTracker softwareServiceTracker = null;
	private ServiceTracker jobServiceTracker = null;
	private ServiceTracker namedQueryServiceTracker = null;
	private ServiceTracker deviceServiceTracker = null;
	private ServiceTracker localManagerServiceTracker = null;

	/**
	 * Static, so it is shared by all instances and holds the context from the most recent start
	 * call.
	 */
	private static BundleContext context;

	static {
		// Set up various class names
		deviceJobServiceClass = DeviceJobManagerService.class.getName();
		softwareServiceClass = SoftwareManagerService.class.getName();
		localManagerServiceClass = eDMSLocalManagerService.class.getName();
		jobServiceClass = JobManagerService.class.getName();
		namedQueryServiceClass = NamedQueryManagerService.class.getName();
		deviceServiceClass = DeviceManagerService.class.getName();
	}

	/**
	 * Opens a tracker for each of the DMS services.
	 */
	public void start(BundleContext ctx) {
		context = ctx;
		deviceJobServiceTracker = new ServiceTracker(context, deviceJobServiceClass, this);
		softwareServiceTracker = new ServiceTracker(context, softwareServiceClass, this);
		localManagerServiceTracker = new ServiceTracker(context, localManagerServiceClass, this);
		jobServiceTracker = new ServiceTracker(context, jobServiceClass, this);
		namedQueryServiceTracker = new ServiceTracker(context, namedQueryServiceClass, this);
		deviceServiceTracker = new ServiceTracker(context, deviceServiceClass, this);

		// Opening a tracker reports services that are already registered through addingService, so
		// the client manager can receive services during this call.
		deviceServiceTracker.open();
		namedQueryServiceTracker.open();
		jobServiceTracker.open();
		softwareServiceTracker.open();
		deviceJobServiceTracker.open();
		localManagerServiceTracker.open();
	}

	/**
	 * Closes the service trackers.
	 */
	public void stop(BundleContext ctx) {
		// Assumes start ran first; before that the tracker fields are still null.
		deviceServiceTracker.close();
		namedQueryServiceTracker.close();
		jobServiceTracker.close();
		softwareServiceTracker.close();
		deviceJobServiceTracker.close();
		localManagerServiceTracker.close();
	}

	/**
	 * Hands each tracked DMS service over to the client manager.
	 */
	public Object addingService(ServiceReference ref) {
		Object service = null;

		// The objectClass property lists every interface a service is registered under, so one
		// service can match several DMS interfaces.
		String[] objectClasses = (String[]) ref.getProperty("objectClass");

		for (int i = 0; i < objectClasses.length; i++) {
			if (objectClasses[i].equals(deviceJobServiceClass)) {
				// The service is fetched at most once per reference, even when it matches several
				// interfaces, so the single ungetService in removedService balances it.
				if (service == null) service = context.getService(ref);
				DMSClientManager.getDefault().setDMSService((DeviceJobManagerService) service);

			} else if (objectClasses[i].equals(softwareServiceClass)) {
				if (service == null) service = context.getService(ref);
				DMSClientManager.getDefault().setDMSService((SoftwareManagerService) service);

			} else if (objectClasses[i].equals(localManagerServiceClass)) {
				if (service == null) service = context.getService(ref);
				DMSClientManager.getDefault().setDMSService((eDMSLocalManagerService) service);

			} else if (objectClasses[i].equals(jobServiceClass)) {
				if (service == null) service = context.getService(ref);
				DMSClientManager.getDefault().setDMSService((JobManagerService) service);

			} else if (objectClasses[i].equals(namedQueryServiceClass)) {
				if (service == null) service = context.getService(ref);
				DMSClientManager.getDefault().setDMSService((NamedQueryManagerService) service);

			} else if (objectClasses[i].equals(deviceServiceClass)) {
				if (service == null) service = context.getService(ref);
				DMSClientManager.getDefault().setDMSService((DeviceManagerService) service);
			}
		}

		// Stays null when no interface matched, and a null return tells ServiceTracker not to
		// track that reference.
		return service;
	}

	public void modifiedService(ServiceReference reference, Object service) {
	}

	/**
	 * Releases the service when it is removed.
	 */
	public void removedService(ServiceReference reference, Object service) {
		// Releases the reference obtained by getService in addingService.
		context.ungetService(reference);
	}
}
