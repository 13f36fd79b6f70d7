/*
 * Drives the java: naming provider in the started runtime host through the standard InitialContext
 * API. The class setup starts the runtime once and installs client-a, whose declared names the
 * tests wait for with awaitLookup. client-b is installed only by the removal test. The runtime is
 * shared by all tests, so a name one test binds is still there in the next unless that test
 * unbinds it. Registry changes reach the provider on another thread, so declared names are polled
 * for rather than expected at once.
 */
package com.ibm.pvc.host.jndi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.spi.NamingManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

import com.ibm.pvc.host.RuntimeHost;

/**
 * The java: JNDI provider (005) in the runtime host, with client bundles (test resources jndi/client-a and
 * client-b) that declare bindings, object factories and generic objects in their plugin.xml.
 */
public class JndiProviderTest {

	/**
	 * Set only when RuntimeHost.start returns, so install must not run before it.
	 */
	private static BundleContext context;

	@BeforeClass
	public static void startRuntime() throws Exception {
		context = RuntimeHost.start();
		// client-a is installed and started before any test runs, but its names still appear
		// asynchronously, which is why the tests poll for them.
		install("client-a");
	}

	@AfterClass
	public static void stopRuntime() throws Exception {
		RuntimeHost.stop();
	}

	/**
	 * The reference:file: location installs the exploded directory under target/test-classes in
	 * place. Starting the bundle makes it active, so its declarations can be picked up.
	 */
	private static Bundle install(String client) throws Exception {
		File dir = new File("target/test-classes/jndi/" + client).getAbsoluteFile();
		Bundle bundle = context.installBundle("reference:file:" + dir.getPath());
		bundle.start();
		return bundle;
	}

	/** Looks the name up until it is there (registry changes reach the provider on another thread). */
	private static Object awaitLookup(Context ctx, String name) throws Exception {
		// The loop ends only on a successful lookup or on the NameNotFoundException at i == 200.
		// With 200 sleeps of 100 ms, that is about 20 seconds before the last failure is rethrown.
		// Any other NamingException leaves at once.
		for (int i = 0;; i++) {
			try {
				return ctx.lookup(name);
			} catch (NameNotFoundException e) {
				if (i == 200) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
	}

	/**
	 * Mirrors awaitLookup: here the NameNotFoundException is success. After 200 lookups that still
	 * succeed, about 20 seconds, the test fails.
	 */
	private static void awaitUnbound(Context ctx, String name) throws Exception {
		for (int i = 0; i < 200; i++) {
			try {
				ctx.lookup(name);
			} catch (NameNotFoundException e) {
				return;
			}
			Thread.sleep(100);
		}
		fail(name + " is still bound");
	}

	@Test
	public void activatorInstallsTheBuilders() throws Exception {
		Bundle provider = null;
		// Scans every installed bundle by symbolic name. If none matches, provider stays null and
		// the state check throws a NullPointerException rather than failing an assertion.
		Bundle[] bundles = context.getBundles();
		for (int i = 0; i < bundles.length; i++) {
			if ("com.ibm.pvc.jndi.provider.java".equals(bundles[i].getSymbolicName())) {
				provider = bundles[i];
			}
		}
		assertEquals(Bundle.ACTIVE, provider.getState());
		// The other tests create InitialContext with no environment, so they depend on this global
		// builder being installed.
		assertTrue(NamingManager.hasInitialContextFactoryBuilder());
	}

	@Test
	public void environmentChoosesTheInitialContextFactory() throws Exception {
		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.ibm.pvc.jndi.provider.java.InitialContextFactory");
		// The context is bound through an explicitly named factory and read through the default
		// one, which shows both reach one namespace. It also shows the lookup resolves without the
		// java: prefix.
		new InitialContext(env).bind("java:comp/env/named", "by name");
		assertEquals("by name", new InitialContext().lookup("comp/env/named"));
		// An unknown factory class must be refused with ClassNotFoundException as the root cause.
		// It must not fall back to the default factory.
		env.put(Context.INITIAL_CONTEXT_FACTORY, "no.such.Factory");
		try {
			new InitialContext(env).lookup("comp/env/named");
			fail("an unknown factory class is refused");
		} catch (NamingException e) {
			assertTrue(e.getRootCause() instanceof ClassNotFoundException);
		}
	}

	@Test
	public void bindListLookupAndRename() throws Exception {
		Context ctx = new InitialContext();
		ctx.bind("java:comp/env/jdbc/first", "one");
		ctx.bind("java:comp/env/jdbc/second", "two");
		// jdbc was never bound itself; binding the two names beneath it must have made it a
		// subcontext.
		assertTrue(ctx.lookup("java:comp/env/jdbc") instanceof Context);
		// the provider lists the full names of the direct children
		List names = new ArrayList();
		for (NamingEnumeration e = ctx.list("java:comp/env/jdbc"); e.hasMore();) {
			names.add(((NameClassPair) e.next()).getName());
		}
		// Only membership is checked; the listing order is free.
		assertTrue(names.contains("comp/env/jdbc/first") && names.contains("comp/env/jdbc/second"));
		// After the rename the value is found under the new name. Once the new name is unbound,
		// the old name must be gone as well.
		ctx.rename("java:comp/env/jdbc/second", "java:comp/env/jdbc/third");
		assertEquals("two", ctx.lookup("comp/env/jdbc/third"));
		ctx.unbind("java:comp/env/jdbc/third");
		try {
			ctx.lookup("java:comp/env/jdbc/second");
			fail("renamed away");
		} catch (NameNotFoundException expected) {
		}
	}

	@Test
	public void declaredBindingsFindTheirFactory() throws Exception {
		Context ctx = new InitialContext();
		// Waits for client-a's declarations first, so the check below cannot pass merely because
		// nothing has been registered yet.
		awaitLookup(ctx, "java:comp/env/greeting");
		// a binding whose object factory id is declared nowhere yields nothing
		try {
			ctx.lookup("java:comp/env/unmade");
			fail("no factory, no object");
		} catch (NameNotFoundException expected) {
		}
		// a bound Reference is dereferenced by the factory that it names
		ctx.bind("java:comp/env/byreference", new Reference("java.lang.Integer",
				"com.ibm.pvc.jndi.genericobject.factory.GenericObjectFactory", null));
		// The Reference's factory class is loaded by name and here turns a java.lang.Integer
		// reference into 42.
		assertEquals(new Integer(42), ctx.lookup("java:comp/env/byreference"));
		ctx.bind("java:comp/env/badreference", new Reference("java.lang.Object", "no.such.Factory", null));
		try {
			ctx.lookup("java:comp/env/badreference");
			fail("the factory of the Reference cannot be loaded");
		} catch (NamingException e) {
			// This follows the same rule as an unknown initial context factory: the load failure
			// surfaces as the root cause.
			assertTrue(e.getRootCause() instanceof ClassNotFoundException);
		}
	}

	@Test
	public void genericObjectsAreBuiltAsDeclared() throws Exception {
		Context ctx = new InitialContext();
		// The greeting is compared through toString, so its bound type need not be String.
		assertEquals("hello-world", awaitLookup(ctx, "java:comp/env/greeting").toString());
		assertEquals("Lovelace", awaitLookup(ctx, "java:comp/env/surname"));
	}

	@Test
	public void removingAClientUnbindsItsNamesOnly() throws Exception {
		Context ctx = new InitialContext();
		// Kept so that, after client-b is gone, client-a's binding can be checked to be equal to
		// it.
		Object greeting = awaitLookup(ctx, "java:comp/env/greeting");
		// count exists only between this install and the uninstall below.
		Bundle clientB = install("client-b");
		assertEquals(new Integer(7), awaitLookup(ctx, "java:comp/env/count"));
		clientB.uninstall();
		// The uninstall is noticed asynchronously, hence the poll.
		awaitUnbound(ctx, "java:comp/env/count");
		assertEquals(greeting, ctx.lookup("java:comp/env/greeting"));
	}
}
