/*
 * Builds a small target platform in a temporary folder and checks how the external feature
 * registry and the finder collect its feature.xml files. Features come from the platform's own
 * eclipse/features folder and from folders named by link files under eclipse/links. target()
 * writes the shared layout. The tests then check lookups by id, by id and version and by plug-in
 * id, the dependents derived from a feature's required imports, and how a saved "id:version," list
 * is matched.
 */
package com.ibm.pvc.tools.platformbuilder.feature;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ibm.pvc.tools.bde.dms.BundleObject;
import com.ibm.pvc.tools.platformbuilder.ui.internal.InternalPluginParser;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Features of a target platform: its own eclipse/features and those of the folders its link files
 * name.
 */
public class ExternalFeatureRegistryTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private void write(File f, String text) throws IOException {
		f.getParentFile().mkdirs();
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
	}

	private File target() throws IOException {
		File root = tmp.newFolder("target");
		write(new File(root, "eclipse/features/base_1.0/feature.xml"),
				"<feature id=\"base\" version=\"1.0\"><plugin id=\"org.a\" version=\"1.0\"/></feature>");
		write(new File(root, "eclipse/features/base_1.1/feature.xml"),
				"<feature id=\"base\" version=\"1.1\"><plugin id=\"org.a\" version=\"1.1\"/></feature>");
		// The link file's path= entry points at root/rcp, and the app feature is reachable only
		// through it, under that folder's own eclipse/features.
		write(new File(root, "eclipse/links/rcp.link"), "path=" + new File(root, "rcp").getPath() + "\n");
		write(new File(root, "rcp/eclipse/features/app_2.0/feature.xml"),
				"<feature id=\"app\" version=\"2.0\"><requires><import plugin=\"org.a\"/></requires>"
						+ "<plugin id=\"org.b\" version=\"2.0\"/><plugin id=\"org.c\" version=\"2.0\"/></feature>");
		return root;
	}

	@Test
	public void registryFindsLinkedFeaturesAndTheirDependents() throws Exception {
		ExternalFeatureRegistry registry = ExternalFeatureRegistry.getFeatureRegistry();
		registry.registerEOdir(target().getPath());

		// Three features: base 1.0 and base 1.1 from the root, plus app 2.0 through the link. The
		// two versions of one id stay separate entries.
		assertEquals(3, registry.getAllExternalFeature().length);
		// the highest version wins a lookup by id alone
		assertEquals("1.1", registry.getFeature("base").getVersion());
		assertEquals("1.0", registry.getFeature("base", "1.0").getVersion());
		assertNull(registry.getFeature("base", "3.0"));

		IExternalFeature app = registry.getFeature("app");
		assertEquals(new File(tmp.getRoot(), "target/rcp/eclipse/features/app_2.0").getAbsolutePath(),
				app.getInstallLocation());
		assertArrayEquals(new String[] { "org.b", "org.c" }, app.getReferencedPluginIDs());
		// A plug-in id maps to an array of the features that list it. An id that no feature lists
		// gives an empty array, not null.
		assertEquals(app, registry.getFeatureFromPluginID("org.c")[0]);
		assertEquals(0, registry.getFeatureFromPluginID("org.x").length);
		// app needs plug-in org.a, which the features named base hold
		IExternalFeature[] dependents = app.getDependentFeatures();
		// app imports org.a, so the list holds app itself first and then a feature with id base.
		// Only the id is checked, not which of the two base versions it is.
		assertEquals(2, dependents.length);
		assertEquals(app, dependents[0]);
		assertEquals("base", dependents[1].getID());
	}

	@Test
	public void registryTakesTheNumericallyHighestVersion() throws Exception {
		File root = tmp.newFolder("versions");
		// Compared as text, "1.9.0" would beat "1.10.0" because '9' sorts after '1'. Compared part
		// by part as numbers, 10 > 9 and 1.10.0 wins.
		write(new File(root, "eclipse/features/base_1.9.0/feature.xml"), "<feature id=\"base\" version=\"1.9.0\"/>");
		write(new File(root, "eclipse/features/base_1.10.0/feature.xml"), "<feature id=\"base\" version=\"1.10.0\"/>");
		ExternalFeatureRegistry registry = ExternalFeatureRegistry.getFeatureRegistry();
		registry.registerEOdir(root.getPath());

		assertEquals("1.10.0", registry.getFeature("base").getVersion());
	}

	@Test
	public void parserMatchesSavedListByIdAndReportsTheRest() throws Exception {
		IExternalFeature[] all = new ExternalFeaturesFinder(target().getPath()).getAllExternalFeatures();
		Vector matched = new Vector();
		Vector missing = new Vector();
		// The saved list holds comma-separated id:version entries and ends with a trailing comma.
		// app is matched, while gone is reported as a BundleObject whose version is null.
		InternalPluginParser.parse(all, "app:2.0,gone:1.0,", matched, missing);

		assertEquals(1, matched.size());
		assertEquals("app", ((IExternalFeature) matched.get(0)).getID());
		assertEquals(1, missing.size());
		assertEquals(new BundleObject("gone", null), missing.get(0));
		// getIdWithVersion joins id and version with an underscore, the same form the feature
		// folders are named with.
		assertEquals("app_2.0", InternalPluginParser.getIdWithVersion(matched.get(0)));
	}
}
