/*
 * Handles a checkbox toggle in a section's viewer. It runs the doEvent hook and saves the
 * section's properties, then updates whichever host the section reports. A wizard page gets its
 * status recomputed. An editor page is marked dirty, revalidated and told to redisplay its error
 * messages.
 */
package com.ibm.pvc.tools.platformbuilder.ui.listener;

import com.ibm.pvc.tools.platformbuilder.editor.PlatformProfileEditor;
import com.ibm.pvc.tools.platformbuilder.editor.PlatformProfileEditorPage;
import com.ibm.pvc.tools.platformbuilder.pages.PlatformBuilderWizardPage;
import com.ibm.pvc.tools.platformbuilder.ui.section.ISection;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ICheckStateListener;

/**
 * The check state listener
 * 
 */
public class SectionCheckStateListener implements ICheckStateListener {

	ISection section;
	
	/**
	 * The constructor
	 * 
	 * @param section
	 */
	public SectionCheckStateListener(ISection section) {
		super();
		this.section = section;
	}

	
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ICheckStateListener#checkStateChanged(org.eclipse.jface.viewers.CheckStateChangedEvent)
	 */
	public void checkStateChanged(CheckStateChangedEvent event){
		
		// The hook runs before the save, so a subclass that overrides it can change section state
		// and have that change stored and validated in this same event.
		doEvent(event);
		
		section.saveSectionProperties();
		
		if (section.getWizardPage() != null){
			((PlatformBuilderWizardPage)section.getWizardPage()).setPageStatus();				
		}
		
		if (section.getEditorPage() != null) {
			((PlatformProfileEditor) ((PlatformProfileEditorPage) section
					.getEditorPage()).getEditor()).setDirty(true);			
			
			// Any severity other than OK shows the status message, and OK clears it with null, so
			// an old error goes away once the section is valid again.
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
	 * Perform extra action when repsonding to event
	 * @param event
	 */
	public void doEvent(CheckStateChangedEvent event) {
	}
		
			
}
