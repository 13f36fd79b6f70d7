package com.ibm.pvc.tools.bde;

import static org.junit.Assert.assertEquals;

import com.ibm.pvc.host.ide.IdeHostRunner;
import com.ibm.pvc.tools.bde.eclipse.preferences.BundleFlags;

import org.eclipse.core.runtime.Platform;
import org.eclipse.pde.internal.core.builders.CompilerFlags;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.registry.EditorRegistry;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The plug-in's start in the IDE. */
@RunWith(IdeHostRunner.class)
public class StartTest {

	/** The bundle editor becomes the default for manifests, and the checker's severities get their defaults. */
	@Test
	public void startSetsEditorAndSeverities() throws Exception {
		BdeEclipsePlugin.getDefault(); // the lazy start
		assertEquals(BdeEclipsePlugin.BUNDLE_EDITOR_ID,
				PlatformUI.getWorkbench().getEditorRegistry().getDefaultEditor("MANIFEST.MF").getId());
		assertEquals(BdeEclipsePlugin.BUNDLE_EDITOR_ID,
				PlatformUI.getWorkbench().getEditorRegistry().getDefaultEditor("plugin.xml").getId());
		assertEquals(CompilerFlags.WARNING, BundleFlags.getFlag(BundleFlags.P_SECONDARY_DEP));
		assertEquals(CompilerFlags.ERROR, BundleFlags.getFlag(BundleFlags.P_UNRESOLVED_REFERENCE));
	}

	/**
	 * After a restart the bundle editor is still the default: the workbench builds its editor registry from the
	 * plug-ins' editors and the saved associations before anything starts this plug-in, as a new registry does here.
	 */
	@Test
	public void editorIsDefaultAfterRestart() throws Exception {
		IEditorRegistry restarted = (IEditorRegistry) Workbench.sync(new Workbench.Step() {
			public Object run() {
				return new EditorRegistry();
			}
		});
		// each file with the content type that PDE finds in it
		String[] files = { "MANIFEST.MF", "org.eclipse.pde.bundleManifest", "plugin.xml", "org.eclipse.pde.pluginManifest",
				"fragment.xml", "org.eclipse.pde.fragmentManifest" };
		for (int i = 0; i < files.length; i += 2)
			assertEquals(files[i], BdeEclipsePlugin.BUNDLE_EDITOR_ID, restarted.getDefaultEditor(files[i],
					Platform.getContentTypeManager().getContentType(files[i + 1])).getId());
	}
}
