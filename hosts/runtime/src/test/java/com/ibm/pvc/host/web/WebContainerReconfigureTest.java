/*
 * Checks that the web container, started with no port, starts listening only after Configuration
 * Admin hands settings to its ManagedService, and moves when a later update names another port.
 * The update method reaches Configuration Admin reflectively through the class loader of the
 * bundle that registered it. The await method polls, because updates are delivered on Admin's own
 * thread.
 */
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

/**
 * Started without port settings, the container is configured, and reconfigured, through the host's
 * Configuration Admin, which hands the settings to its ManagedService.
 */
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

	/** Sets the container's configuration as a bundle would, through the host's ConfigurationAdmin. */
	private static void update(int port) throws Exception {
		ServiceReference ref = context.getServiceReference("org.osgi.service.cm.ConfigurationAdmin");
		// The interface is loaded from the registering bundle rather than the test classpath, so
		// the reflective method belongs to the class the service really implements.
		Class admin = ref.getBundle().loadClass("org.osgi.service.cm.ConfigurationAdmin");
		// A null location lets the configuration bind to the bundle that registers the
		// ManagedService with this pid.
		Object configuration = admin.getMethod("getConfiguration", String.class, String.class).invoke(context.getService(ref),
				"com.ibm.pvc.webcontainer", null);
		Hashtable settings = new Hashtable();
		// The value is an Integer because the final assertion compares the ManagedService's
		// http.port property with an Integer.
		settings.put("http.port", new Integer(port));
		ref.getBundle().loadClass("org.osgi.service.cm.Configuration").getMethod("update", Dictionary.class).invoke(configuration,
				settings);
	}

	/** Waits until the port answers (ConfigurationAdmin calls the container on its own thread). */
	private static WebHost.Response await(int port) throws Exception {
		// Makes at most 301 attempts with 100 ms pauses, about 30 seconds, before rethrowing. Any
		// HTTP answer ends the wait, even an error status.
		for (int i = 0;; i++) {
			try {
				return WebHost.get("http://127.0.0.1:" + port + "/none");
			} catch (ConnectException e) {
				if (i == 300) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
	}

	/**
	 * Only a ConnectException passes; any HTTP response at all fails the test.
	 */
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
		ServiceReference managed = context.getServiceReferences("org.osgi.service.cm.ManagedService", "(service.pid=com.ibm.pvc.webcontainer)")[0];
		// The first user of the ManagedService must be the Configuration Admin bundle, which shows
		// the container registered with the host's Admin.
		assertEquals("Configuration Admin holds the ManagedService", "org.eclipse.equinox.cm", managed.getUsingBundles()[0].getSymbolicName());
		assertRefused(first);
		update(first);
		// A 404 for an unknown path is enough to prove the container serves on this port.
		assertEquals(404, await(first).status);
		update(second);
		assertEquals(404, await(second).status);
		// The first port must be closed again, so the container moved rather than adding a second
		// listener.
		assertRefused(first);
		assertEquals(new Integer(second), context.getServiceReferences("org.osgi.service.cm.ManagedService",
				"(service.pid=com.ibm.pvc.webcontainer)")[0].getProperty("http.port"));
	}
}
