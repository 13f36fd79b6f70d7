/*
 * Drives the device-management preferences tree inside a running framework. startRuntime boots the
 * host, builds a tree and a server id from classes loaded through the syncml4j bundle, and hands
 * the tree to the InventoryService so the service fills it with preference nodes. Every test then
 * works on that shared static tree through the reflective call helper, acting as the shared server
 * id. Each test checks results both in the tree and in the .prefs files that onDisk reads. The
 * tests use separate node names (dmadd, dmagent, dmleaf), so their added keys do not collide.
 */
package com.ibm.pvc.host.dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

import com.ibm.pvc.host.RuntimeHost;

/**
 * The device management bundle (006) in the runtime host. The host's device agent hands the InventoryService its
 * tree and answers a server's Get, Replace, Add and Delete on it; the test also plays a second agent: it hands the
 * service a tree of its own and runs a server's commands on the nodes. The tree classes live in the framework, so
 * they are reached by reflection.
 */
public class DmPreferencesTest {

	/**
	 * The service is looked up by its class name string because the test is not compiled against
	 * that interface.
	 */
	private static final String INVENTORY = "com.ibm.pvc.osgiagent.core.InventoryService";

	private static BundleContext context;
	/**
	 * One tree serves every test. The activator test must hand it back to the service after a
	 * restart.
	 */
	private static Object tree;
	private static Object server;

	@BeforeClass
	public static void startRuntime() throws Exception {
		context = RuntimeHost.start();
		Bundle library = bundle("com.ibm.syncml4j");
		// Loading through the bundle gives the tree the class the service sees, so the reflective
		// addTreeNodes call accepts it.
		tree = library.loadClass("com.ibm.syncml4j.dm.Tree").newInstance();
		// The nested ServerID class is built through its single String constructor. That instance
		// is passed as the acting server on every command.
		server = library.loadClass("com.ibm.syncml4j.dm.Tree$ServerID").getConstructor(new Class[] { String.class })
				.newInstance(new Object[] { "server" });
		call(inventory(), "addTreeNodes", new Object[] { tree });
	}

	@AfterClass
	public static void stopRuntime() throws Exception {
		RuntimeHost.stop();
	}

	/**
	 * Answers null when no installed bundle has that symbolic name.
	 */
	private static Bundle bundle(String symbolicName) {
		Bundle[] bundles = context.getBundles();
		for (int i = 0; i < bundles.length; i++) {
			if (symbolicName.equals(bundles[i].getSymbolicName())) {
				return bundles[i];
			}
		}
		return null;
	}

	private static Object inventory() {
		ServiceReference reference = context.getServiceReference(INVENTORY);
		// Answers null when no service is registered, for example while the dm bundle is stopped.
		return reference == null ? null : context.getService(reference);
	}

	/** Calls the public method of that name and number of arguments. */
	private static Object call(Object target, String name, Object[] args) throws Exception {
		// getMethods includes inherited public methods. The first method with a matching name and
		// argument count is invoked, and argument types are not compared.
		Method[] methods = target.getClass().getMethods();
		for (int i = 0; i < methods.length; i++) {
			if (methods[i].getName().equals(name) && methods[i].getParameterTypes().length == args.length) {
				try {
					return methods[i].invoke(target, args);
				} catch (InvocationTargetException e) {
					// The cause is rethrown unwrapped, so callers can catch the tree's own
					// RuntimeException and read its status.
					throw (Exception) e.getCause();
				}
			}
		}
		throw new NoSuchMethodException(name);
	}

	private static Object node(String uri) throws Exception {
		// Paths work with or without the leading "./", and a missing node answers null.
		return call(tree, "getNode", new Object[] { uri });
	}

	private static Object add(Object parent, int format, String mimeType, String name, String value) throws Exception {
		// The arguments are a false flag, the format, the MIME type, the name, the value bytes
		// (null for an interior node) and the acting server. The tests pass format 7 for an
		// interior node and 0 for a key.
		return call(parent, "addChild", new Object[] { Boolean.FALSE, new Integer(format), mimeType, name,
				value == null ? null : value.getBytes("UTF-8"), server });
	}

	/** The SyncML status of the refused command. */
	private static int status(Object parent, int format, String mimeType, String name) throws Exception {
		try {
			add(parent, format, mimeType, name, "v");
		} catch (RuntimeException e) {
			// getStatus is reached reflectively because the exception class lives in the bundle.
			return ((Integer) call(e, "getStatus", new Object[0])).intValue();
		}
		fail("the command is refused");
		// This line is never reached, because fail throws first. It is there only to satisfy the
		// return type.
		return 0;
	}

	/** The instance-scope preferences of a node, as written to disk. */
	private static Properties onDisk(String qualifier) throws Exception {
		Properties properties = new Properties();
		// The node name is the preference qualifier, so node dmadd is stored in dmadd.prefs under
		// the instance area's settings folder.
		File file = new File(RuntimeHost.instanceArea(), ".metadata/.plugins/org.eclipse.core.runtime/.settings/"
				+ qualifier + ".prefs");
		// A missing file leaves the Properties empty, so getProperty answers null. The delete
		// assertions rely on that.
		if (file.exists()) {
			FileInputStream in = new FileInputStream(file);
			try {
				properties.load(in);
			} finally {
				in.close();
			}
		}
		return properties;
	}

	@Test
	public void activatorRegistersTheInventoryServiceUntilStopped() throws Exception {
		Bundle dm = bundle("com.ibm.pvc.prefs.eclipse.dm");
		assertNotNull(inventory());
		dm.stop();
		// Stopping the bundle unregisters the service, so the lookup answers null.
		assertNull(inventory());
		assertNull("stop removes the nodes", node("Eclipse"));
		dm.start();
		// The restarted bundle registers a new service, and the nodes come back only after the
		// tree is handed to it again.
		call(inventory(), "addTreeNodes", new Object[] { tree });
		assertNotNull(node("./Eclipse/Preferences/instance"));
	}

	@Test
	public void treeHoldsOneNodePerScope() throws Exception {
		// Each preference scope appears as one child of Eclipse/Preferences, except project.
		List scopes = Arrays.asList((String[]) call(node("Eclipse/Preferences"), "childrenNames", new Object[0]));
		assertTrue(scopes.toString(), scopes.contains("instance") && scopes.contains("configuration")
				&& scopes.contains("default"));
		assertFalse(scopes.contains("project"));
		assertEquals("./Eclipse/Preferences/instance", call(node("Eclipse/Preferences/instance"), "getURI",
				new Object[0]));
		// A child cannot be added at the scopes level itself.
		assertEquals(403, status(node("Eclipse/Preferences"), 7, "text/plain", "scope"));
		// the default scope may be read only
		assertEquals(425, status(node("Eclipse/Preferences/default"), 7, "text/plain", "dmdefault"));
	}

	@Test
	public void nodesAndKeysAreAddedAndDeletedInThePreferences() throws Exception {
		add(node("Eclipse/Preferences/instance"), 7, "text/plain", "dmadd", null);
		Object added = node("Eclipse/Preferences/instance/dmadd");
		add(added, 0, "text/plain", "color", "blue");
		// Adding the key writes the preference file at once, so disk already shows color=blue.
		assertEquals("blue", onDisk("dmadd").getProperty("color"));
		assertEquals(Arrays.asList(new String[] { "color" }), Arrays.asList((String[]) call(added, "childrenNames",
				new Object[0])));
		// Adding an existing key or node is refused with 418. A MIME type other than text/plain,
		// or format 4, is refused with 415.
		assertEquals(418, status(added, 0, "text/plain", "color"));
		assertEquals(418, status(node("Eclipse/Preferences/instance"), 7, "text/plain", "dmadd"));
		assertEquals(415, status(added, 0, "text/xml", "shape"));
		assertEquals(415, status(added, 4, "text/plain", "shape"));

		// Deleting the key node removes the key from the file. Deleting the interior node then
		// removes it from the tree.
		call(node("Eclipse/Preferences/instance/dmadd/color"), "delete", new Object[] { Boolean.FALSE, server });
		assertNull(onDisk("dmadd").getProperty("color"));
		assertNull(node("Eclipse/Preferences/instance/dmadd/color"));
		call(added, "delete", new Object[] { Boolean.FALSE, server });
		assertNull(node("Eclipse/Preferences/instance/dmadd"));
	}

	/** A server command posted to the host's device agent servlet (form fields uri, value); its answer. */
	private static String agent(String command, String form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + RuntimeHost.httpPort()
				+ "/osgiagentservlet/" + command).openConnection();
		connection.setDoOutput(true);
		OutputStream out = connection.getOutputStream();
		out.write(form.getBytes("UTF-8"));
		out.close();
		// getInputStream throws for an HTTP error status, so any failed command fails the test.
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != -1;) {
			answer.write(b);
		}
		in.close();
		return answer.toString("UTF-8");
	}

	@Test
	public void theHostsAgentAddsReadsReplacesAndDeletesPreferencesInItsTree() throws Exception {
		String uri = "uri=./Eclipse/Preferences/instance/dmagent";
		// Adding an interior node answers "", adding a leaf answers its value, and Get on the
		// interior node lists its children. After color is deleted, that list is just "size".
		assertEquals("", agent("Add", uri));
		assertEquals("blue", agent("Add", uri + "/color&value=blue"));
		assertEquals("small", agent("Add", uri + "/size&value=small"));
		assertEquals("blue", onDisk("dmagent").getProperty("color"));
		assertEquals("blue", agent("Get", uri + "/color"));
		assertEquals("small", agent("Get", uri + "/size"));
		assertEquals("large", agent("Replace", uri + "/size&value=large"));
		assertEquals("large", onDisk("dmagent").getProperty("size"));
		assertEquals("large", agent("Get", uri + "/size"));
		assertEquals("", agent("Delete", uri + "/color"));
		assertNull(onDisk("dmagent").getProperty("color"));
		assertEquals("size", agent("Get", uri));
	}

	@Test
	public void leafValueIsReadAndReplaced() throws Exception {
		add(node("Eclipse/Preferences/instance"), 7, "text/plain", "dmleaf", null);
		add(node("Eclipse/Preferences/instance/dmleaf"), 0, "text/plain", "size", "small");
		Object leaf = node("Eclipse/Preferences/instance/dmleaf/size");
		assertEquals("small", new String((byte[]) call(leaf, "getValueBytes", new Object[] { server }), "UTF-8"));
		call(leaf, "setValueBytes", new Object[] { Boolean.FALSE, new Integer(0), "text/plain",
				"large".getBytes("UTF-8"), server });
		assertEquals("large", onDisk("dmleaf").getProperty("size"));
		// The node is fetched again so that the second read goes through the tree lookup afresh.
		leaf = node("Eclipse/Preferences/instance/dmleaf/size");
		assertEquals("large", new String((byte[]) call(leaf, "getValueBytes", new Object[] { server }), "UTF-8"));
		try {
			call(leaf, "setValueBytes", new Object[] { Boolean.FALSE, new Integer(0), "text/xml",
					"<large/>".getBytes("UTF-8"), server });
			fail("only text/plain is written");
		} catch (RuntimeException e) {
			// The refused text/xml write answers 415, and the check that follows confirms the
			// stored value is still "large".
			assertEquals(new Integer(415), call(e, "getStatus", new Object[0]));
		}
		assertEquals("large", onDisk("dmleaf").getProperty("size"));
	}
}
