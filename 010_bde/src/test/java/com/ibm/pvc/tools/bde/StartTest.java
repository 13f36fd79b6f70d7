package com.ibm.pvc.tools.bde;

import static org.junit.Assert.assertEquals;

import com.ibm.pvc.host.ide.IdeHostRunner;
import com.ibm.pvc.tools.bde.eclipse.preferences.BundleFlags;

import org.eclipse.pde.internal.core.builders.CompilerFlags;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;
import org.junit.runner.RunWith;

/** J27: the plug-in's start in the IDE. */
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
}
