/*
 * Drives the runtime client against an in-process device management server. A device is connected
 * with a parsed inventory, and the client manager is wired to that server under each of its
 * service interfaces. The first test queues an inventory job through the runtime client, then
 * replays the job's completion as an HTTP request to CallBack and checks both the listener's
 * notification and the inventory read back. The second test checks that an empty inventory yields
 * no entries. Requests are dynamic proxies over a parameter map, so no servlet container is
 * needed.
 */
package com.ibm.pvc.tools.bde.dms;

import static org.junit.Assert.assertEquals;

import com.ibm.pvc.tools.bde.runtime.Bundle;
import com.tivoli.eDMS.internal.DeviceManagementServer;

import java.io.StringReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.xml.sax.InputSource;

/** An inventory job of a runtime, its completion call to /agentCallBack, and the inventory read back. */
public class CallBackTest {

	/**
	 * The inventory holds device info, a software version, one bundle with name, version and
	 * state, one bundle with only a name, one package and one service; the first test expects
	 * three runtime info entries from it, bundle first and package second.
	 */
	private static final String INVENTORY = "<Inventory><SYNCDM_DEVINFO><Item><DEVID>dev1</DEVID><LANG>en</LANG></Item></SYNCDM_DEVINFO>"
			+ "<SYNCDM_DEVDETAIL><Item><SWV>1.6</SWV></Item></SYNCDM_DEVDETAIL>"
			+ "<OSGI_BUNDLE_ADVANCED><Bundle><Name>org.acme.web</Name><Version>2.0.0</Version><Bundle_State>ACTIVE</Bundle_State></Bundle>"
			+ "<Bundle><Name>no.version</Name></Bundle></OSGI_BUNDLE_ADVANCED>"
			+ "<OSGI_PACKAGES_ADVANCED><Package><Name>org.acme.api</Name><Version>1.0</Version></Package></OSGI_PACKAGES_ADVANCED>"
			+ "<OSGI_SERVICES_ADVANCED><Service><Name>org.osgi.service.http.HttpService</Name></Service></OSGI_SERVICES_ADVANCED></Inventory>";

	/** The client manager, with each of its device management services taken from server. */
	private static DMSClientManager serveFrom(DeviceManagementServer server) {
		// The same server object is registered under all five service interfaces it implements, so
		// every client call lands on the one in-process instance.
		DMSClientManager manager = DMSClientManager.getDefault();
		manager.setDMSService((com.tivoli.dms.api.DeviceManagerService) server);
		manager.setDMSService((com.tivoli.dms.api.JobManagerService) server);
		manager.setDMSService((com.tivoli.dms.api.DeviceJobManagerService) server);
		manager.setDMSService((com.tivoli.dms.api.SoftwareManagerService) server);
		manager.setDMSService((com.tivoli.dms.api.NamedQueryManagerService) server);
		return manager;
	}

	@Test
	public void inventoryCompletionReachesTheRuntimeClient() throws Exception {
		DeviceManagementServer server = new DeviceManagementServer();
		// connect returns the device's numeric id; the manager must map the name "dev1" back to
		// that id.
		long device = server.connect("dev1", "OSGi", DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(INVENTORY))).getDocumentElement());
		DMSClientManager manager = serveFrom(server);
		assertEquals(device, manager.getRuntimeIdFromName("dev1"));

		RuntimeClient client = manager.getRuntimeClient("dev1");
		final List changes = new ArrayList();
		client.setAgentListener(new IDMSClientListener() {
			public void processChange(boolean result, long ticket, String command) {
				changes.add(command);
			}
		});
		// The inventory job is queued on the server; the first key of the device's pending jobs is
		// taken as its job id, which holds because this is the only job queued for the device.
		client.inventoryJob();
		long job = ((Long) server.pendingJobs(device).keySet().iterator().next()).longValue();

		// The job and device ids travel as decimal strings, as they would in a query string; the
		// notification id 7 also feeds the proxy's getQueryString answer.
		Map parameters = new HashMap();
		parameters.put(CallBack.NOTIFICATION_ID, "7");
		parameters.put(CallBack.JOB_TYPE, "INVENTORY");
		parameters.put(CallBack.STATUS, "OK");
		parameters.put(CallBack.JOB_ID, String.valueOf(job));
		parameters.put(CallBack.DEVICE_ID, String.valueOf(device));
		new CallBack().doGet(request(parameters), null);
		// Exactly one change reaches the listener, and its command is the job type "INVENTORY".
		assertEquals("[INVENTORY]", changes.toString());

		List info = client.getRuntimeInfo();
		assertEquals(3, info.size());
		Bundle bundle = (Bundle) info.get(0);
		assertEquals("org.acme.web 2.0.0 ACTIVE", bundle.getName() + " " + bundle.getVersion() + " " + bundle.getStat());
		assertEquals("org.acme.api", ((com.ibm.pvc.tools.bde.runtime.Package) info.get(1)).getName());
		assertEquals("Device ID", ((com.ibm.pvc.tools.bde.runtime.PropertyEntry) client.getRuntimeProperties().get(0)).getName());
	}

	/** A runtime whose inventory has no sections yet, before its first scan, has no bundles and no properties. */
	@Test
	public void inventoryBeforeTheFirstScan() throws Exception {
		DeviceManagementServer server = new DeviceManagementServer();
		server.connect("dev2", "OSGi", DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader("<Inventory/>"))).getDocumentElement());
		DMSClientManager manager = serveFrom(server);

		RuntimeClient client = manager.getRuntimeClient("dev2");
		assertEquals(0, client.getRuntimeInfo().size());
		assertEquals(0, client.getRuntimeProperties().size());
	}

	/**
	 * Only getParameter, answered from the map, and getQueryString, built as "notificationID=7"
	 * here, get real answers; every other request method returns null.
	 */
	private static HttpServletRequest request(final Map parameters) {
		return (HttpServletRequest) Proxy.newProxyInstance(CallBackTest.class.getClassLoader(), new Class[] { HttpServletRequest.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (method.getName().equals("getParameter"))
							return parameters.get(args[0]);
						if (method.getName().equals("getQueryString"))
							return "notificationID=" + parameters.get(CallBack.NOTIFICATION_ID);
						return null;
					}
				});
	}
}
