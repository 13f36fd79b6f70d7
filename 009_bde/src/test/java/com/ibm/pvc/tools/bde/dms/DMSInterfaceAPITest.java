/*
 * Builds bundle jars holding only a manifest, registers each on an in-process server as OSGiBundle
 * software, and writes a maps file tying the returned software ids to name+version keys. Once
 * DMSInterfaceAPI has loaded the maps and the manager holds the server's software service, the
 * dependency lookup for a selection is checked, split into dependencies, language fragments and
 * unresolved names. The maps are then written to a second folder to check the line format.
 */
package com.ibm.pvc.tools.bde.dms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tivoli.dms.api.Software;
import com.tivoli.eDMS.internal.DeviceManagementServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The bundles that selected bundles need, found through the registered software ids. */
public class DMSInterfaceAPITest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final DeviceManagementServer server = new DeviceManagementServer();

	/**
	 * headers is a pipe-separated run of alternating header names and values, or null for none;
	 * "Fragment-Host|com.acme.lib" splits into two items and sets one header, and an odd item
	 * count fails at i + 1. Every bundle gets version 1.0.0, and the result is the server's id for
	 * the new software.
	 */
	private long register(String name, String headers) throws Exception {
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().putValue("Bundle-SymbolicName", name);
		manifest.getMainAttributes().putValue("Bundle-Version", "1.0.0");
		for (int i = 0; headers != null && i < headers.split("\\|").length; i += 2)
			manifest.getMainAttributes().putValue(headers.split("\\|")[i], headers.split("\\|")[i + 1]);
		File jar = folder.newFile(name + ".jar");
		// The jar holds nothing but the manifest, which is all the headers the lookup needs.
		new JarOutputStream(new FileOutputStream(jar), manifest).close();
		Software software = new Software();
		software.setSoftwareType("OSGiBundle");
		software.setSoftwareURL(jar.toURI().toString());
		return server.createSoftware(software, null, null);
	}

	@Test
	public void dependenciesComeFromTheMapsFileAndTheServer() throws Exception {
		long app = register("com.acme.app", "Require-Bundle|com.acme.lib;bundle-version=\"1.0\"|Import-Package|com.acme.util");
		long lib = register("com.acme.lib", null);
		long util = register("com.acme.util", "Export-Package|com.acme.util;version=\"1.0\"");
		long nl = register("com.acme.lib.nl1", "Fragment-Host|com.acme.lib");
		register("com.acme.other", null);
		register("com.acme.unreadable", null);
		new File(folder.getRoot(), "com.acme.unreadable.jar").delete(); // a bundle the server cannot read provides nothing
		File maps = folder.newFolder("state");
		// Only app, lib, util and the nl1 fragment are mapped; com.acme.other and
		// com.acme.unreadable are registered but have no maps line.
		FileWriter out = new FileWriter(new File(maps, "maps"));
		out.write(app + "=com.acme.app+1.0.0\n" + lib + "=com.acme.lib+1.0.0\n" + util + "=com.acme.util+1.0.0\n" + nl
				+ "=com.acme.lib.nl1+1.0.0\n");
		out.close();
		assertTrue(DMSInterfaceAPI.readFromFile(maps));
		DMSClientManager.getDefault().setDMSService((com.tivoli.dms.api.SoftwareManagerService) server);

		List dependencies = new ArrayList(), nls = new ArrayList(), other = new ArrayList(), unresolved = new ArrayList();
		// com.acme.gone is neither registered nor mapped, and its version is null.
		List selected = Arrays.asList(new Object[] { new BundleObject("com.acme.app", null), new BundleObject("com.acme.gone", null) });
		DMSInterfaceAPI.getPluginFragmentsDependencies(selected, "OSGi", dependencies, nls, other, unresolved);

		// The unresolved bundle comes first, then the selected app, lib through Require-Bundle and
		// util through its Export-Package matching the app's Import-Package; the fragment goes
		// only to the nls list.
		assertEquals("[com.acme.gone+null, com.acme.app+1.0.0, com.acme.lib+1.0.0, com.acme.util+1.0.0]", dependencies.toString());
		assertEquals("[com.acme.lib.nl1+1.0.0]", nls.toString());
		assertEquals("[com.acme.gone+null]", unresolved.toString());

		// the maps are written back as id=name+version lines
		File copy = folder.newFolder("copy");
		// writeToFile writes a file named "maps" into the given folder.
		assertTrue(DMSInterfaceAPI.writeToFile(copy));
		assertTrue(new String(java.nio.file.Files.readAllBytes(new File(copy, "maps").toPath())).contains(lib + "=com.acme.lib+1.0.0"));
	}
}
