/*
 * Keeps one shared manager that collects device-management services as ServicesTracker hands them
 * over. It hands out cached runtime and server clients filled with those services, and routes job
 * notifications from the CallBack servlet to them. start wires up the service tracker and servlet
 * registration and, when the web container port property is set, builds the URL the server should
 * call back on. Service references live in static fields shared by all callers. A bundle
 * registration job requested before the software and local services arrive is deferred until one
 * of their setters runs.
 */
package com.ibm.pvc.tools.bde.dms;

import com.ibm.pvc.tools.bde.BdeLogMessages;
import com.ibm.pvc.tools.bde.BdePlugin;
import com.tivoli.dms.api.Device;
import com.tivoli.dms.api.DeviceJobManagerService;
import com.tivoli.dms.api.DeviceManagerException;
import com.tivoli.dms.api.DeviceManagerService;
import com.tivoli.dms.api.JobManagerService;
import com.tivoli.dms.api.NamedQueryManagerService;
import com.tivoli.dms.api.Query;
import com.tivoli.dms.api.QueryClause;
import com.tivoli.dms.api.SoftwareManagerService;
import com.tivoli.eDMS.eDMSLocalManagerService;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.osgi.framework.BundleContext;

public class DMSClientManager {

	private static final DMSClientManager singleton = new DMSClientManager(); //$NON-NLS-1$

	private static BundleContext context;

	private CallBackServletActivator servletActivator;

	private ServicesTracker dmsServicesTracker;

	/**
	 * Runtime clients keyed by device name; as a Hashtable, its single puts and gets are
	 * synchronized.
	 */
	private Map runtimeClientList;

	/**
	 * Server clients keyed by their agent ID string.
	 */
	private Map serverClientList;

	private static DeviceJobManagerService deviceJobService = null;

	private static SoftwareManagerService softwareService = null;

	private static eDMSLocalManagerService localManagerService = null;

	private static JobManagerService jobService = null;

	private static NamedQueryManagerService nameQueryService = null;

	private static DeviceManagerService deviceService = null;

	/**
	 * Latches to true the first time isServiceOK sees all five required services; nothing sets it
	 * back to false.
	 */
	private boolean isDMSRunning = false;

	private static String servletURL = null;

	/**
	 * Set when runBundleRegistrationJob is called before both the software and local services
	 * exist, so the job is scheduled when either of them is later set.
	 */
	private static boolean runBundleRegJob = false;

	private DMSClientManager() {
		runtimeClientList = new Hashtable();
		serverClientList = new Hashtable();
		servletActivator = new CallBackServletActivator();
		dmsServicesTracker = new ServicesTracker();
	}

	public static DMSClientManager getDefault() {
		return singleton;
	}

	public void start(BundleContext c) {
		context = c;
		dmsServicesTracker.start(context);
		servletActivator.start(context);

		// the callback servlet URL is only set when the web container port is known
		String webContainerPort = c
				.getProperty("com.ibm.osg.webcontainer.port");

		if (webContainerPort != null) {
			setHostPort(webContainerPort);
		}

	}

	public void stop(BundleContext c) {
		dmsServicesTracker.stop(context);
		servletActivator.stop(context);
		context = null;
	}

	//USE THIS METHOD TO SET THE SERVLET URL TO POINT BACK TO THE
	//BDE's CallBack object
	private void setHostPort(String port) {
		String hostAddr = null;

		try {
			hostAddr = InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException uhe) {

			byte[] ip = new byte[4];

			ip[0] = 127;

			ip[1] = 0;

			ip[2] = 0;

			ip[3] = 1;

			try {
				hostAddr = InetAddress.getByAddress(ip).getHostAddress();
			} catch (UnknownHostException e) {

				BdePlugin.logError(
						"Cannot find InetAddress object for localhost", uhe); //$NON-NLS-1$

			}
		}

		servletURL = new StringBuffer("http://").append(hostAddr).append(":") //$NON-NLS-1$
				.append(port).append(CallBack.SERVLET_URI).toString();

	}

	public static String getServletURL() {
		return servletURL;
	}

	public boolean isServiceOK() {
		// The local manager service is not part of this check and is only reported. Every missing
		// service is printed on each call.
		if (!isDMSRunning && deviceJobService != null
				&& softwareService != null && jobService != null
				&& nameQueryService != null && deviceService != null) {
			isDMSRunning = true;
		}

		if (deviceJobService == null) {
			System.out.println("deviceJobService is null"); //$NON-NLS-1$
		}

		if (softwareService == null) {
			System.out.println("softwareService is null"); //$NON-NLS-1$
		}

		if (localManagerService == null) {
			System.out.println("localManagerService is null"); //$NON-NLS-1$
		}
		if (jobService == null) {
			System.out.println("jobService is null"); //$NON-NLS-1$
		}

		if (nameQueryService == null) {
			System.out.println("nameQueryService is null"); //$NON-NLS-1$
		}

		if (deviceService == null) {
			System.out.println("deviceService is null"); //$NON-NLS-1$
		}

		if (isDMSRunning) {
			System.out
					.println("Five eDMS services(deviceJobService, softwareService, jobService, nameQueryService, and deviceService) are loaded."); //$NON-NLS-1$
		}

		return isDMSRunning;
	}

	protected void setDMSService(DeviceJobManagerService svr) {
		deviceJobService = svr;
	}

	protected void setDMSService(SoftwareManagerService svr) {
		softwareService = svr;
		// Replays a deferred registration request; the job is scheduled only once the local
		// service is also present.
		if (runBundleRegJob) {
			runBundleRegistrationJob();
		}
	}

	protected void setDMSLocalService(eDMSLocalManagerService svr) {
		localManagerService = svr;
		if (runBundleRegJob) {
			runBundleRegistrationJob();
		}
	}

	protected void setDMSService(eDMSLocalManagerService svr) {
		localManagerService = svr;
		if (runBundleRegJob) {
			runBundleRegistrationJob();
		}
	}

	protected void setDMSService(JobManagerService svr) {
		jobService = svr;
	}

	protected void setDMSService(NamedQueryManagerService svr) {
		nameQueryService = svr;
	}

	protected void setDMSService(DeviceManagerService svr) {
		deviceService = svr;
	}

	private void setClientServices(AbstractClient client) {
		// Each call resolves to the overload matching the field's declared type, so the client
		// receives the manager's current references, null ones included.
		client.setManagerService(deviceJobService);
		client.setManagerService(softwareService);
		client.setManagerService(jobService);
		client.setManagerService(nameQueryService);
		client.setManagerService(deviceService);
		client.setManagerService(localManagerService);
	}

	public long getRuntimeIdFromName(String name) {
		return singleton.getDeviceIdFromName(name);
	}

	/**
	 * Queries devices whose DEVICE_NAME equals the name and returns the first match's ID. It
	 * returns 0 when there is no device service or no match, or when a remote or device manager
	 * error occurs; the errors are logged.
	 */
	private long getDeviceIdFromName(String name) {
		try {
			if (deviceService != null) {
				Query query = new Query();
				QueryClause clause = new QueryClause();
				clause.setAttribute("DEVICE_NAME"); //$NON-NLS-1$
				clause.setOperator("="); //$NON-NLS-1$
				clause.setValue(name);
				query.setQueryClause(clause);
				Device[] device = deviceService.getDevicesFromQuery(query);
				// ASSUME ONLY ONE MATCH TO THE NAME
				if (device.length > 0)
					return device[0].getDeviceID();
			}
		} catch (RemoteException rex) {
			BdePlugin.logError(BdeLogMessages.getString("CWPBD0009E"), rex); //$NON-NLS-1$
		} catch (DeviceManagerException devEx) {
			BdePlugin.logError(BdeLogMessages.getString("CWPBD0011E"),devEx); //$NON-NLS-1$
		}
		return 0;
	}

	/**
	 * Synchronized so notifications from concurrent servlet requests are handled one at a time.
	 */
	public synchronized void processNotification(long notificationID,
			String job_type, String status, long jobID, long deviceID) {

		singleton.callBack(notificationID, job_type, status, jobID, deviceID);

	}

	private void callBack(long notificationID, String jobType, String status,
			long jobID, long deviceID) {
		Device d = null;
		DeviceManagerService ds = deviceService;
		if (ds == null) {
			return;
		}
		try {
			d = ds.getDevice(deviceID);
		} catch (RemoteException exc) {
			BdePlugin.logError(BdeLogMessages.getString("CWPBD0009E"), exc); //$NON-NLS-1$
			return;
		} catch (DeviceManagerException devExc) {
			BdePlugin.logError(BdeLogMessages.getString("CWPBD0011E"), devExc); //$NON-NLS-1$
			return;
		}

		// Only BundleControl and INVENTORY jobs are routed. They go to the runtime client
		// registered under the device name if there is one, otherwise to every server client.
		// Other job types, a missing device service or a failed device lookup drop the
		// notification.
		if (jobType.equals("BundleControl") //$NON-NLS-1$
				|| jobType.equals("INVENTORY")) { //$NON-NLS-1$
			// there is a runtime client for this device
			String name = d.getDeviceName();
			if (runtimeClientList.containsKey(name)) {
				((AbstractClient) runtimeClientList.get(name)).callBack(
						notificationID, jobType, status, jobID, name);

			}

			else {
				// could there be more than one?
				AbstractClient[] clients = (AbstractClient[]) serverClientList.values()
						.toArray(new AbstractClient[serverClientList.size()]);
				for (int i = 0; i < clients.length; i++) {
					clients[i].callBack(notificationID, jobType, status, jobID,
							name);
				}

			}
		}
	}

	/**
	 * Returns null until all required services are present. Otherwise it returns the cached client
	 * for the name, or creates, fills and caches a new one, so repeated calls share one client per
	 * name.
	 */
	public RuntimeClient getRuntimeClient(String deviceName) {
		if (!this.isServiceOK())
			return null;

		RuntimeClient rClient = null;

		if (runtimeClientList.containsKey(deviceName)) {
			return (RuntimeClient) runtimeClientList.get(deviceName);

		} else {
			rClient = new RuntimeClient(deviceName);

		}

		// This assumes the runtime must already exist as an eDMS device
		// is it possible a user has access to the Tivoli services but not the Runtime API
		// to do their job management?
		this.setClientServices(rClient);

		runtimeClientList.put(deviceName, rClient);

		return rClient;
	}

	public RuntimeClient getRuntimeClient(long deviceID) {
		if (!this.isServiceOK())
			return null;

		RuntimeClient rClient = null;

		Device d = null;
		try {
			// Resolving the ID to a name needs a round trip; a remote or device manager error
			// yields null without logging.
			d = deviceService.getDevice(deviceID);
		} catch (RemoteException exc) {
			return null;
		} catch (com.tivoli.dms.api.DeviceManagerException devExc) {
			return null;
		}
		// if it requires a round trip to get the name - could add that to the API
		// that handles generation of these IDs
		String name = d.getDeviceName();
		if (runtimeClientList.containsKey(name))
			return (RuntimeClient) runtimeClientList.get(name);
		else
			rClient = new RuntimeClient(name);

		// This assumes the runtime must already exist as an eDMS device
		// is it possible a user has access to the Tivoli services but not the Runtime API
		// to do their job management?
		this.setClientServices(rClient);

		runtimeClientList.put(name, rClient);

		return rClient;

	}

	public ServerClient getServerClient(String agent_id) {
		if (!this.isServiceOK())
			return null;

		ServerClient sClient = null;

		if (serverClientList.containsKey(agent_id)) {
			return (ServerClient) serverClientList.get(agent_id);

		} else {
			sClient = new ServerClient(agent_id);
		}

		this.setClientServices(sClient);

		// Keyed by agent_id, which is the same string that was passed in.
		serverClientList.put(sClient.agent_id, sClient);

		return sClient;
	}

	public static eDMSLocalManagerService getLocalManagementService() {
		return localManagerService;

	}

	public static SoftwareManagerService getSoftwareService() {
		return softwareService;

	}

	public static boolean regJobRunningOrSched() {
		// True while a job of family BundleRegistrationJob is found, as matched by
		// BundleRegistrationJob.belongsTo, or while a run is deferred.
		if (Platform.getJobManager().find("BundleRegistrationJob") //$NON-NLS-1$
				.length > 0
				|| runBundleRegJob)
			return true;
		else
			return false;
	}

	/**
	 * Schedules a user-visible registration job when the software and local services both exist.
	 * Otherwise it records the request in runBundleRegJob for those services' setters to replay.
	 */
	public static void runBundleRegistrationJob() {
		if (softwareService != null && localManagerService != null) {
			runBundleRegJob = false;
			Job job = new BundleRegistrationJob();
			job.setUser(true);
			job.schedule();
		} else {
			runBundleRegJob = true;
		}
	}

}
