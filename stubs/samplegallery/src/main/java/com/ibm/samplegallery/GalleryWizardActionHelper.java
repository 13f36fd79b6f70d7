// Stand-in for the sample gallery's helper (com.ibm.samplegallery.GalleryWizardActionHelper).
package com.ibm.samplegallery;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.wizards.IWizardDescriptor;

public class GalleryWizardActionHelper {

	/**
	 * Returns a new instance of the import wizard (extension of <code>org.eclipse.ui.importWizards</code>) with that id,
	 * or null if there is none or it can't be created.
	 */
	public static IWizard getSampleGalleryImportWizard(String wizardExtensionId) {
		IWizardDescriptor descriptor = PlatformUI.getWorkbench().getImportWizardRegistry().findWizard(wizardExtensionId);
		if (descriptor == null)
			return null;
		try {
			return descriptor.createWizard();
		} catch (CoreException e) {
			SampleGallery.log(e);
			return null;
		}
	}
}
