// Stand-in for the sample gallery's import action (com.ibm.samplegallery.GalleryWizardAction).
package com.ibm.samplegallery;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;

/**
 * The import action of a gallery sample. The gallery creates it from the sample's <code>import</code> element, hands it
 * the element's <code>initializationString</code> and runs it: the wizard it returns opens in a wizard dialog.
 */
public abstract class GalleryWizardAction extends Action {

	/** Receives the sample's initialization string. */
	public abstract void setInitializationString(String initializationString);

	/** Returns the wizard to open, or null for none. */
	public abstract IWizard getWizard();

	/** Opens the wizard of {@link #getWizard()} in a wizard dialog (on the UI thread); does nothing if there is none. */
	public void run() {
		IWizard wizard = getWizard();
		if (wizard == null)
			return;
		IWorkbench workbench = PlatformUI.getWorkbench();
		if (wizard instanceof IWorkbenchWizard)
			((IWorkbenchWizard) wizard).init(workbench, StructuredSelection.EMPTY);
		IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
		new WizardDialog(window == null ? null : window.getShell(), wizard).open();
	}
}
