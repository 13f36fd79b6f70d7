package com.ibm.pvc.host.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ibm.pvc.host.RuntimeHost;

import java.io.IOException;
import java.net.ConnectException;
import java.util.Dictionary;
import java.util.Hashtable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/** J2: started without port settings, the container is configured, and reconfigured, through its ManagedService. */
public class WebContainerReconfigureTest {

	private static BundleContext context;

	@BeforeClass
	public static void start() throws Exception {
		context = RuntimeHost.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		RuntimeHost.stop();
	}

	private static void update(int port) throws Exception {
		ServiceReference ref = context.getServiceReferences("org.osgi.service.cm.ManagedService", "(service.pid=com.ibm.pvc.webcontainer)")[0];
		Object managedService = context.getService(ref);
		Hashtable settings = new Hashtable();
		settings.put("http.port", new Integer(port));
		managedService.getClass().getMethod("updated", Dictionary.class).invoke(managedService, settings);
	}

	private static void assertRefused(int port) throws IOException {
		try {
			WebHost.get("http://127.0.0.1:" + port + "/");
			fail("nothing listens on " + port);
		} catch (ConnectException expected) {
		}
	}

	@Test
	public void anUpdateRestartsTheContainerOnTheNewPort() throws Exception {
		int first = RuntimeHost.freePort();
		int second = RuntimeHost.freePort();
		assertRefused(first);
		update(first);
		assertEquals(404, WebHost.get("http://127.0.0.1:" + first + "/none").status);
		update(second);
		assertRefused(first);
		assertEquals(404, WebHost.get("http://127.0.0.1:" + second + "/none").status);
		assertEquals(new Integer(second), context.getServiceReferences("org.osgi.service.cm.ManagedService",
				"(service.pid=com.ibm.pvc.webcontainer)")[0].getProperty("http.port"));
	}
}
