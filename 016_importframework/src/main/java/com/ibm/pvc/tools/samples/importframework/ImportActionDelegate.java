package com.ibm.pvc.tools.samples.importframework;

import com.ibm.samplegallery.GalleryWizardAction;
import com.ibm.samplegallery.GalleryWizardActionHelper;

import org.eclipse.jface.wizard.IWizard;

/**
 *  This class provides support for custom import wizards in the sample gallery.
 **/

public class ImportActionDelegate extends GalleryWizardAction {

	/**
	 * Stays null until setInitializationString runs, so getWizard returns null instead of looking
	 * up a wizard.
	 */
	private String wizardExtensionId = null;

	/**
	 *  The setInitializationString method must be implemented to
	 * indicate the IWizard class to be run when the gallery's import action is
	 * chosen.
	 *
	 *@param wizardId the extension ID of the import wizard.
	 **/

	public void setInitializationString(String wizardId) {
		// A later call replaces the stored ID, and passing null makes getWizard return null again.
		this.wizardExtensionId = wizardId;
	}

	/**
	 * Returns the import wizard for the configured extension ID, or null if none is set.
	 */
	public IWizard getWizard(){
		IWizard wizard = null;
		if(wizardExtensionId != null){
			wizard = GalleryWizardActionHelper.getSampleGalleryImportWizard(wizardExtensionId);
		}
		return wizard;	
	}
}
