/*
 * Handles SWT selection events on a section's widgets. widgetSelected runs the doEvent hook and
 * saves the section's properties. It then recomputes the wizard page status when there is a wizard
 * page, and for an editor page marks the editor dirty and refreshes the error message from
 * validation. widgetDefaultSelected only runs the hook, the save and the wizard status step, so on
 * that path the editor is neither marked dirty nor revalidated.
 */
package com.ibm.pvc.tools.platformbuilder.ui.listener;

import com.ibm.pvc.tools.platformbuilder.editor.PlatformProfileEditor;
import com.ibm.pvc.tools.platformbuilder.editor.PlatformProfileEditorPage;
import com.ibm.pvc.tools.platformbuilder.pages.PlatformBuilderWizardPage;
import com.ibm.pvc.tools.platformbuilder.ui.section.ISection;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

/**
 * The SectionSelection Listener
 * 
 */
public class SectionSelectionListener implements SelectionListener {

	ISection section;
	
	/**
	 * The constructor
	 * 
	 * @param section
	 */
	public SectionSelectionListener(ISection section) {
		super();
		this.section = section;
	}

	
	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetSelected(SelectionEvent event){
		
		doEvent(event);
				
		section.saveSectionProperties();		
		
		// The cast expects the section's wizard page to be a PlatformBuilderWizardPage; any other
		// type would throw ClassCastException here.
		if (section.getWizardPage() != null){
			
			((PlatformBuilderWizardPage)section.getWizardPage()).setPageStatus();				
		}

		if (section.getEditorPage() != null) {
			((PlatformProfileEditor) ((PlatformProfileEditorPage) section
					.getEditorPage()).getEditor()).setDirty(true);
			// A status of any non-OK severity sets its message on the section, while OK clears the
			// message by passing null.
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

	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetDefaultSelected(SelectionEvent event){
		
		doEvent(event);
		
		section.saveSectionProperties();
		
		if (section.getWizardPage() != null){
			((PlatformBuilderWizardPage)section.getWizardPage()).setPageStatus();				
		}
	}


	/**
	 * Perform extra action when responding to event
	 * @param event
	 */
	public void doEvent(SelectionEvent event) {
	}	
		
	
}
