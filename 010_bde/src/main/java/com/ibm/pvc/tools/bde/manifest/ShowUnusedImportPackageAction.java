/*
 * Reports unused dependencies, given as Import-Package names and as plugin imports. With nothing
 * unused it shows a notice. Otherwise read-only mode opens a list of the package names, and
 * editable mode opens UnusedImportPackageDialog with the model and both arrays.
 */
package com.ibm.pvc.tools.bde.manifest;

import com.ibm.pvc.tools.bde.ui.manifest.UnusedImportPackageDialog;

import org.eclipse.jdt.internal.ui.JavaPluginImages;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.pde.core.plugin.IPluginImport;
import org.eclipse.pde.internal.core.ibundle.IBundlePluginModelBase;
import org.eclipse.pde.internal.ui.PDEPlugin;
import org.eclipse.pde.internal.ui.PDEUIMessages;
import org.eclipse.pde.internal.ui.util.SharedLabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.dialogs.ListDialog;

public class ShowUnusedImportPackageAction extends Action {
	
	/**
	 * Both arrays must be non-null, since run reads their lengths.
	 */
	String[] fUnusedImports;
	IPluginImport[] fUnusedBundles;
	private boolean fReadOnly;
	private IBundlePluginModelBase fModel;

	public ShowUnusedImportPackageAction(String[] unusedImports, IPluginImport[] unusedBundles, IBundlePluginModelBase model, boolean readOnly) {
		fUnusedImports = unusedImports;
		fUnusedBundles = unusedBundles;
		fReadOnly = readOnly;
		fModel = model;
	}

	public void run() {
		if (fUnusedImports.length == 0 && fUnusedBundles.length == 0) {
			MessageDialog
					.openInformation(PDEPlugin.getActiveWorkbenchShell(),
							PDEUIMessages.UnusedDependencies_title, //$NON-NLS-1$
							PDEUIMessages.UnusedDependencies_notFound); //$NON-NLS-1$ 
		} else {
			Dialog dialog = null;
			if (fReadOnly) {
				dialog = getUnusedDependeciesInfoDialog();
			} else {
				dialog = new UnusedImportPackageDialog(PDEPlugin.getActiveWorkbenchShell(), fModel, fUnusedBundles, fUnusedImports);
			}
			// create must come before getShell, since the shell exists only after it.
			dialog.create();
			dialog.getShell().setText(PDEUIMessages.UnusedDependencies_title); //$NON-NLS-1$
			dialog.open();
		}
	}

	/**
	 * The read-only list shows only the unused package names, not the unused plugin imports, and
	 * offers just an OK button.
	 */
	private Dialog getUnusedDependeciesInfoDialog() {
		ListDialog dialog = new ListDialog(PDEPlugin.getActiveWorkbenchShell());
		dialog.setAddCancelButton(false);
		dialog.setContentProvider(new IStructuredContentProvider() {

			public Object[] getElements(Object inputElement) {
				// The input is ignored, and the provider always returns the stored package array.
				return fUnusedImports;
			}

			public void dispose() {
			}

			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}
		});
		dialog.setLabelProvider(new PackageLabelProvider());
		dialog.setInput(this);

		return dialog;
	}
	
	private static class PackageLabelProvider extends SharedLabelProvider {
		public Image getImage(Object element) {
			// Package-name strings get the JDT package icon, and other elements get no image.
			if (element.getClass() == String.class)
				return JavaPluginImages.get("org.eclipse.jdt.ui.package_obj.gif"); //$NON-NLS-1$
			return null;
		}
	}
}
