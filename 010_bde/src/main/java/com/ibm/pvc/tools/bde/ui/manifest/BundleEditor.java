/*
 * Builds the bundle editor's pages: the PDE manifest pages, with its own overview and dependencies
 * pages, a Build page only when a build context is open, and a bundle resources page. It then adds
 * source tabs for the bundle, plugin and build contexts.
 */
package com.ibm.pvc.tools.bde.ui.manifest;

import org.eclipse.pde.internal.ui.PDEPlugin;
import org.eclipse.pde.internal.ui.editor.build.BuildPage;
import org.eclipse.pde.internal.ui.editor.plugin.ExtensionPointsPage;
import org.eclipse.pde.internal.ui.editor.plugin.ExtensionsPage;
import org.eclipse.pde.internal.ui.editor.plugin.ManifestEditor;
import org.eclipse.pde.internal.ui.editor.plugin.RuntimePage;
import org.eclipse.ui.PartInitException;

/**
 * Editor which supports BundleSpecificationHeaders
 */
public class BundleEditor extends ManifestEditor {

	public static final String ID = "com.ibm.pvc.tools.bde.ui.manifest.BundleEditor"; //$NON-NLS-1$
	
    protected void addEditorPages() {

    	// PDE manifest editor pages plus the bundle resources page
		try {
			addPage(new NewOverviewPage(this));
			addPage(new DependenciesPage(this));
			addPage(new RuntimePage(this));
			addPage(new ExtensionsPage(this));
			addPage(new ExtensionPointsPage(this));
			// A Build page without a build.properties context would have no model to edit, so it
			// is added only when that context exists.
			if (fInputContextManager.hasContext("build-context")) //$NON-NLS-1$
				addPage(new BuildPage(this));
			addPage(new BundleResourcesPage(this));
		} catch (PartInitException pie) {
			// A failure here skips the remaining form pages, but the source pages below are still
			// added.
			PDEPlugin.logException(pie);
		}
	
		// Create source editors for the manifest files
		addSourcePage("bundle-context"); //$NON-NLS-1$
		addSourcePage("plugin-context"); //$NON-NLS-1$
		addSourcePage("build-context"); //$NON-NLS-1$
    }    	

}
