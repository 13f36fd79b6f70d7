/*
 * Checks ISCAction against the scratch layout that InstallerExample builds in a temporary folder.
 * Each test either runs the action through a Wizard or calls the static ISCActionCall with a uid,
 * an AppServer location, a profile, an available version and a registry, then checks the strings
 * in the returned array. setUp lays out a fresh registry before every test, so no test sees
 * another's registrations. The last two tests cover what build adds to an archive and what
 * findClassParentDir returns.
 */
package com.ibm.pvc.we.care.ismp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.installshield.archive.ArchiveBuilderSupport;
import com.installshield.product.SoftwareObject;
import com.installshield.product.service.registry.RegistryService;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ISCActionTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File root;

	private RegistryService registry;

	@Before
	public void setUp() throws Exception {
		root = tmp.getRoot().getCanonicalFile();
		// layout registers isc-embedded, isc-srv1 and isc-srv2 with an isc.properties file each,
		// plus isc-gone with no install; srv1 to srv3 get LDAP, custom and local OS registries
		// with security on.
		registry = InstallerExample.layout(root);
	}

	private String path(String name) {
		return new File(root, name).getPath();
	}

	@Test
	public void executeFindsTheConsoleOnTheGivenAppServer() {
		// run sets the bean properties as $V(...) wizard variables, so this also checks that they
		// are resolved before the action executes.
		ISCAction action = InstallerExample.run(registry, path("srv1"), "6.1.0");
		assertEquals("78", action.getReturnCode());
		assertEquals("7", action.getIscStatus());
		assertEquals("8", action.getWasSecurityStatus());
		assertEquals(path("isc-srv1"), action.getISCLocation());

		// With no registryService put in the wizard, the return code is "9", the same code the
		// error cases below get.
		assertEquals("9", InstallerExample.run(null, path("srv1"), "6.1.0").getReturnCode());
	}

	@Test
	public void securityStatusFollowsTheActiveUserRegistry() {
		// srv2 has a custom registry and a 7.0.0 console, which is newer than the available 6.1.0.
		String[] custom = ISCAction.ISCActionCall(InstallerExample.UID, path("srv2"), "default", "6.1.0", registry);
		assertEquals("8", custom[0]);
		assertEquals("7", custom[1]);
		// srv3 has no console registered, so the third entry is empty.
		String[] noConsole = ISCAction.ISCActionCall(InstallerExample.UID, path("srv3"), "default", "6.1.0", registry);
		assertEquals("5", noConsole[0]);
		assertEquals("6", noConsole[1]);
		assertEquals("", noConsole[2]);
		// layout turns security off on the embedded AppServer and leaves isc-gone registered with
		// no isc.properties file, and the fifth entry must mention a missing isc.properties file.
		String[] securityOff = ISCAction.ISCActionCall(InstallerExample.UID, "", "default", "6.1.0", registry);
		assertEquals("6", securityOff[0]);
		assertEquals("5", securityOff[1]);
		assertTrue(securityOff[4], securityOff[4].indexOf("Unable to find the isc.properties file") >= 0);
	}

	@Test
	public void higherStatusWinsAndAnEqualVersionEndsTheScan() throws Exception {
		File server = new File(root, "ewase");
		RegistryService newerLast = new RegistryService();
		// These write the isc.properties files under root that newerFirst below registers again
		// without rewriting them.
		InstallerExample.console(newerLast, root, "a-old", "ewase", server, "6.0.1");
		InstallerExample.console(newerLast, root, "b-equal", "ewase", server, "6.1");
		InstallerExample.console(newerLast, root, "c-newer", "ewase", server, "6.1.0.1");
		// In registration order, a-old 6.0.1 comes first and then b-equal 6.1, which counts as
		// equal to 6.1.0, so c-newer is never reached.
		String[] equal = ISCAction.ISCActionCall(InstallerExample.UID, "", "", "6.1.0", newerLast);
		assertEquals("7", equal[0]);
		assertEquals(path("b-equal"), equal[2]);

		RegistryService newerFirst = new RegistryService();
		// Registering c-newer before b-equal lets the newer console be found first, and its higher
		// status "8" wins.
		newerFirst.register(new SoftwareObject(InstallerExample.UID, path("a-old")));
		newerFirst.register(new SoftwareObject(InstallerExample.UID, path("c-newer")));
		newerFirst.register(new SoftwareObject(InstallerExample.UID, path("b-equal")));
		String[] newer = ISCAction.ISCActionCall(InstallerExample.UID, "", "", "6.1.0", newerFirst);
		assertEquals("8", newer[0]);
		assertEquals(path("c-newer"), newer[2]);
	}

	@Test
	public void unusableInputsGiveTheErrorStatus() {
		// A location that does not exist gives "9" in both status entries.
		String[] missing = ISCAction.ISCActionCall(InstallerExample.UID, path("nowhere"), "default", "6.1.0", registry);
		assertEquals("9", missing[0]);
		assertEquals("9", missing[1]);
		// isc-srv1 is a console folder, not an AppServer tree, so its type can't be told.
		String[] unknown = ISCAction.ISCActionCall(InstallerExample.UID, path("isc-srv1"), "default", "6.1.0", registry);
		assertEquals("9", unknown[0]);
		assertTrue(unknown[4], unknown[4].indexOf("Unable to determine the type of AppServer") >= 0);
		// A registry that fails on lookup must have its exception message reported in the fifth
		// entry.
		RegistryService broken = new RegistryService() {
			public SoftwareObject[] getSoftwareObjects(String key) throws Exception {
				throw new Exception("registry unavailable");
			}
		};
		String[] failed = ISCAction.ISCActionCall(InstallerExample.UID, "", "", "6.1.0", broken);
		assertEquals("9", failed[0]);
		assertTrue(failed[4], failed[4].indexOf("registry unavailable") >= 0);
	}

	@Test
	public void buildPutsTheHelpersAndTheRegistryService() {
		ArchiveBuilderSupport support = new ArchiveBuilderSupport(ISCAction.class.getClassLoader());
		new ISCAction().build(support);
		assertTrue(support.getEntries().contains("com/ibm/pvc/we/care/util/WASUtilities.class"));
		assertTrue(support.getEntries().contains("com/installshield/product/service/registry/RegistryService.class"));
		assertTrue(support.getRequiredServices().contains("registryService"));

		// A URLClassLoader with no URLs and a null parent sees only bootstrap classes, so build
		// adds no required service.
		ArchiveBuilderSupport blind = new ArchiveBuilderSupport(new URLClassLoader(new URL[0], null));
		new ISCAction().build(blind);
		assertTrue(blind.getRequiredServices().isEmpty());
	}

	@Test
	public void classParentDirIsTheFolderOfTheJar() throws Exception {
		// Test is loaded from the JUnit jar, so its parent dir is that jar's folder; ISCAction's
		// own class must give null.
		File jar = new File(Test.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		assertEquals(jar.getParentFile().getCanonicalFile(), ISCAction.findClassParentDir(Test.class).getCanonicalFile());
		assertNull(ISCAction.findClassParentDir(ISCAction.class));
	}
}
