package com.ibm.pvc.tools.samples.importframework;

import com.ibm.etools.project.interchange.generic.CustomProjectInterchangeImportWizard;
import com.ibm.samplegallery.GalleryWizardAction;

import org.eclipse.jface.wizard.IWizard;

public class ImportInterchangeActionDelegate extends GalleryWizardAction {
		
	private String wizardExtensionId = null;
	private String wizardId = null;

	/**
	 *  The setInitializationString method must be implemented to
     * indicate the interchange wizard configuration, given as
     * the extension ID and the wizard ID separated by a comma.
	 **/
	public void setInitializationString(String extensionAndWizardId) {
		// Splits at the first comma only, so "ext,wiz,x" gives extension "ext" and wizard ID
		// "wiz,x". The string must contain a comma, or substring throws.
		int index = extensionAndWizardId.indexOf(",");
		this.wizardExtensionId = extensionAndWizardId.substring(0,index);
		this.wizardId = extensionAndWizardId.substring(index + 1);
	}

	/**
	 * Returns the project interchange import wizard, or null if it is not configured or cannot be created.
	 */
	public IWizard getWizard(){
		CustomProjectInterchangeImportWizard wizard = null;
		if(wizardExtensionId != null && wizardId != null){
			try {
				wizard = CustomProjectInterchangeImportWizard.createInstance(wizardExtensionId,wizardId);
			} catch (Exception e) {
				// A creation failure is only printed, and the caller gets null just as when
				// nothing is configured.
				System.out.println("Exception in ImportInterchangeActionDelegate :" + e);
			}
		}
  		return wizard;	
	}
}
