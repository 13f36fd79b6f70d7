/*
 * Handles text changes in a section's fields. SWT sends a ModifyEvent for each change, so every
 * edit runs the doEvent hook and saves the section's properties. Each edit also recomputes the
 * wizard status when the section has a wizard page, and with an editor page marks the editor dirty
 * and revalidates to refresh the shown message.
 */
package com.ibm.pvc.tools.platformbuilder.ui.listener;

import com.ibm.pvc.tools.platformbuilder.editor.PlatformProfileEditor;
import com.ibm.pvc.tools.platformbuilder.editor.PlatformProfileEditorPage;
import com.ibm.pvc.tools.platformbuilder.pages.PlatformBuilderWizardPage;
import com.ibm.pvc.tools.platformbuilder.ui.section.ISection;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

/**
 *  The SectionTextModify Listener
 * 
 */
public class SectionTextModifyListener implements ModifyListener {

	ISection section;	
			
	/**
	 * The constructor
	 * @param section
	 */
	public SectionTextModifyListener(ISection section) {
		super();		
		this.section = section;
	}	

	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.events.ModifyEvent)
	 */
	public void modifyText(ModifyEvent event){
		
		// doEvent does nothing here and runs first, so whatever a subclass's override changes is
		// included in the save and the validation that follow.
		doEvent(event);
						
		section.saveSectionProperties();
		
		if (section.getWizardPage() != null){
			((PlatformBuilderWizardPage)section.getWizardPage()).setPageStatus();				
		}
		
		if (section.getEditorPage() != null) {
			((PlatformProfileEditor) ((PlatformProfileEditorPage) section
					.getEditorPage()).getEditor()).setDirty(true);
			// Any non-OK severity shows the status message; OK clears it with null.
			IStatus status = section.isValid();
			if (status.getSeverity() == IStatus.OK) {
				section.setErrorMessage(null);
			} else {
				section.setErrorMessage(status.getMessage());
			}
			((PlatformProfileEditorPage) section.getEditorPage())
					.showErrorMessages();
		}		
	}
		

	/**
	 * Perform extra action when responding to event
	 * @param event
	 */
	public void doEvent(ModifyEvent event) {
	}
	
}
