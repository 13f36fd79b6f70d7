/*
 * Answers the early-startup question with OK after placing a minimal bundle in the target
 * platform's plugins folder. It then checks the status service, PDE's platform_path and
 * target_mode preferences, the default JRE id, and that PDE's model manager holds the sample
 * bundle.
 */
package com.ibm.pvc.tools.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.pvc.host.ide.IdeHostRunner;
import com.ibm.pvc.tools.common.INotifier;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.pde.core.plugin.IPluginModelBase;
import org.eclipse.pde.internal.core.PDECore;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The early-startup question of a fresh workspace answered with OK: the runtimes' JRE becomes the default,
 * their Eclipse directory the target platform, whose plug-ins PDE then holds, once each.
 */
@RunWith(IdeHostRunner.class)
public class EarlyStartupOkTest {

	@Test
	public void okSetsTheJreAndTheTargetPlatform() throws Exception {
		String target = new WCTAddTargetPlatformPath().getTargetPlatformPath();
		// The bundle is a folder holding only a manifest. It is created before the answer and
		// removed in finally, so later runs start without it.
		File plugin = new File(target, "plugins/com.ibm.pvc.tools.startup.sample_1.0.0");
		try {
			new File(plugin, "META-INF").mkdirs();
			Files.write(new File(plugin, "META-INF/MANIFEST.MF").toPath(), ("Manifest-Version: 1.0\n"
					+ "Bundle-ManifestVersion: 2\nBundle-SymbolicName: com.ibm.pvc.tools.startup.sample\n"
					+ "Bundle-Version: 1.0.0\n").getBytes("UTF-8"));
			StartupPluginTest.answer("OK");
			assertEquals(INotifier.ENVIRONMENT_UPDATED, StartupPluginTest.notifier().getStatus());
		} finally {
			new File(plugin, "META-INF/MANIFEST.MF").delete();
			new File(plugin, "META-INF").delete();
			plugin.delete();
		}
		// These checks run after the files are deleted, so they rely on what PDE took in while the
		// bundle was present.
		assertEquals(target, StartupPluginTest.pdePreference("platform_path"));
		assertEquals("useOther", StartupPluginTest.pdePreference("target_mode"));
		assertEquals("wcteoJRE", JavaRuntime.getDefaultVMInstall().getId());
		IPluginModelBase sample = PDECore.getDefault().getModelManager().findModel("com.ibm.pvc.tools.startup.sample");
		assertTrue(java.util.Arrays.asList(PDECore.getDefault().getModelManager().getExternalModels()).contains(sample));
		// Exactly one bundle of that name may be in PDE's state, so the target's plug-ins were not
		// added twice.
		assertEquals(1, PDECore.getDefault().getModelManager().getState().getState()
				.getBundles("com.ibm.pvc.tools.startup.sample").length);
	}
}
