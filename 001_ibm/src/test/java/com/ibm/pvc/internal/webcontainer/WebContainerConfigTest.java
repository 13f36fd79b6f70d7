/*
 * Tests WebContainerConfig. The constructor reads port and thread settings from system properties,
 * and a set that holds a refused value is dropped. updated applies a ManagedService configuration
 * only when no system property was applied. It validates the values and restarts the container
 * when a value changes; the tests count reopening of the activator's XML parser tracker as that
 * restart.
 */
package com.ibm.pvc.internal.webcontainer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.util.Hashtable;

import org.junit.After;
import org.junit.Test;

/** The settings from system properties, and reconfiguration through ManagedService.updated. */
public class WebContainerConfigTest {

	/**
	 * Runs after each test, so that a property set in one test does not leak into the
	 * configuration read by the next.
	 */
	@After
	public void clearProperties() {
		System.clearProperty("com.ibm.pvc.webcontainer.port");
		System.clearProperty("com.ibm.osg.webcontainer.port");
		System.clearProperty("com.ibm.pvc.webcontainer.http.maxThreads");
	}

	@Test
	public void systemPropertiesSetThePortsAndPreferredNamesWin() {
		// Both the com.ibm.osg name and the com.ibm.pvc name are set, to show that the pvc value
		// wins; its bracketed list gives two ports.
		System.setProperty("com.ibm.osg.webcontainer.port", "81");
		System.setProperty("com.ibm.pvc.webcontainer.port", "[8081,0]");
		WebContainerConfig config = new WebContainerConfig(new WebContainerActivator());
		Integer[] ports = (Integer[]) config.get("http.port");
		assertEquals(2, ports.length);
		assertEquals(8081, ports[0].intValue());
		// A port of 0 is replaced by a free port, so the test checks only that it is nonzero.
		assertNotEquals("port 0 is replaced by a free port", 0, ports[1].intValue());
		// No address was set, so the address defaults to localhost.
		assertEquals("localhost", config.get("http.address"));
		// getProperties exposes the same array instance, not a copy.
		assertSame(ports, config.getProperties().get("http.port"));
	}

	@Test
	public void anInvalidValueFallsBackToTheDefaults() {
		// The test expects a bare port together with 64 max threads to be dropped as a set, which
		// leaves no port and maxThreads at its default of 20.
		System.setProperty("com.ibm.pvc.webcontainer.port", "8082");
		System.setProperty("com.ibm.pvc.webcontainer.http.maxThreads", "64");
		WebContainerConfig config = new WebContainerConfig(new WebContainerActivator());
		assertEquals(null, config.get("http.port"));
		assertEquals(new Integer(20), config.get("http.maxThreads"));
	}

	@Test
	public void aPortThatIsNoNumberIsReportedAndTheContainerStillStarts() {
		// A port that is not a number leaves no port, and building the config does not throw.
		System.setProperty("com.ibm.pvc.webcontainer.port", "http");
		WebContainerConfig config = new WebContainerConfig(new WebContainerActivator());
		assertEquals(null, config.get("http.port"));
	}

	@Test
	public void configurationAdminIsHeardWhenTheSystemPropertiesWereRefused() throws Exception {
		System.setProperty("com.ibm.pvc.webcontainer.port", "8082");
		System.setProperty("com.ibm.pvc.webcontainer.http.maxThreads", "64");
		WebContainerActivator activator = new WebContainerActivator();
		// A ServiceTracker over a BundleContext proxy that answers every call with null; open and
		// close are overridden, so the restart triggered by updated runs without an OSGi
		// framework.
		activator.xmlParserTracker = new org.osgi.util.tracker.ServiceTracker((org.osgi.framework.BundleContext) java.lang.reflect.Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class[] { org.osgi.framework.BundleContext.class }, (p, m, a) -> null), "x", null) {
			public void open() {
			}

			public void close() {
			}
		};
		WebContainerConfig config = new WebContainerConfig(activator);
		Hashtable update = new Hashtable();
		update.put("http.port", new Integer(9093));
		// Because the system properties were refused, the update is heard and its port is applied.
		config.updated(update);
		assertEquals(new Integer(9093), config.get("http.port"));
	}

	@Test
	public void updatedValidatesThenRestartsTheContainer() throws Exception {
		// Counts the open calls on the tracker, which the test takes as restarts of the container.
		final int[] reopened = new int[1];
		WebContainerActivator activator = new WebContainerActivator();
		activator.xmlParserTracker = new org.osgi.util.tracker.ServiceTracker((org.osgi.framework.BundleContext) java.lang.reflect.Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class[] { org.osgi.framework.BundleContext.class }, (p, m, a) -> null), "x", null) {
			public void open() {
				reopened[0]++;
			}

			public void close() {
			}
		};
		WebContainerConfig config = new WebContainerConfig(activator);
		activator.config = config;
		Hashtable bad = new Hashtable();
		bad.put("http.minThreads", new Integer(64));
		try {
			// A value of 64 min threads is refused with IllegalArgumentException, and the stored
			// value stays at its default of 4.
			config.updated(bad);
			fail("64 threads are refused");
		} catch (IllegalArgumentException expected) {
		}
		assertEquals(new Integer(4), config.get("http.minThreads"));

		Hashtable good = new Hashtable();
		good.put("http.port", new Integer(9091));
		config.updated(good);
		assertEquals(new Integer(9091), config.get("http.port"));
		// Changing the port restarts the container once.
		assertEquals(1, reopened[0]);
		// Sending the same port again is no change, so no restart follows.
		config.updated(good);
		assertEquals("no change, no restart", 1, reopened[0]);
	}

	@Test
	public void updatedIsIgnoredOnceASystemPropertyIsApplied() throws Exception {
		// Once a system property has been applied, a later updated call leaves the port at 8083.
		System.setProperty("com.ibm.pvc.webcontainer.port", "8083");
		WebContainerConfig config = new WebContainerConfig(new WebContainerActivator());
		Hashtable update = new Hashtable();
		update.put("http.port", new Integer(9092));
		config.updated(update);
		assertEquals(new Integer(8083), config.get("http.port"));
		// getList parses a bracketed, comma-separated list into Integers.
		assertArrayEquals(new Integer[] { new Integer(1), new Integer(2) }, config.getList("[1,2]"));
	}
}
