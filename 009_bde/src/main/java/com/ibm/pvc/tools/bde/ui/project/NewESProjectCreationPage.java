/*
 * Extends the workbench new-project page with a Java settings group: a checkbox for creating a
 * Java project, plus source and output folder fields seeded from JDT preferences. Toggling the
 * checkbox enables or disables the folder fields and updates the simple flag on the shared field
 * data. finish copies the widget state into that field data. It runs whenever the page is hidden
 * and again when the wizards call it from performFinish. A flag makes finish do nothing until
 * createControl has built the widgets.
 */
package com.ibm.pvc.tools.bde.ui.project;

import org.eclipse.jdt.ui.PreferenceConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.pde.internal.ui.wizards.plugin.AbstractFieldData;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;

/**
 * New OSGi/ES Project wizard page.
 * 
 * (WizardNewProjectCreationPage with Java source and output fields)
 */
public class NewESProjectCreationPage extends WizardNewProjectCreationPage {

    /**
     * Shared with the owning wizard, which reads the values written here when it creates the
     * project.
     */
    AbstractFieldData fieldData;

    Button javaEnableButton;
    Text javaSrcText;
    Label javaSrcLabel;
    Text javaBinText;
    Label javaBinLabel;
    
    /**
     * Set true only at the end of createControl. finish checks it because the widgets are null
     * before then.
     */
    private boolean controlsCreated = false;
    
	public NewESProjectCreationPage(AbstractFieldData fieldData) {
		super("projectCreate");  //$NON-NLS-1$
		this.fieldData = fieldData;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		// The superclass builds the name and location controls; this method then appends its group
		// to the same composite.
		super.createControl(parent);
		
		Composite control = (Composite)getControl();
		// Replaces the composite's layout with a one-column GridLayout, so the new group stacks
		// below the superclass controls.
		control.setLayout(new GridLayout());
		
		Group projectGroup = new Group(control, SWT.NONE);
		projectGroup.setText(UIProjectMessages.getString("NewESProjectCreationPage.projectSettings")); //$NON-NLS-1$
		GridLayout projectLayout = new GridLayout();
		projectLayout.numColumns = 2;
		projectGroup.setLayout(projectLayout);
		projectGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// Java Enable Group
		javaEnableButton = new Button(projectGroup, SWT.CHECK);
		GridData enableData = new GridData();
		enableData.horizontalSpan = 2;
		javaEnableButton.setLayoutData(enableData);
		javaEnableButton.setText(UIProjectMessages.getString("NewESProjectCreationPage.createJavaProject")); //$NON-NLS-1$
		// Checked by default, so the folder fields start enabled and a Java project is the
		// default.
		javaEnableButton.setSelection(true);
		
		// Source Folder Group
		javaSrcLabel = new Label(projectGroup, SWT.NONE);
		javaSrcLabel.setText(UIProjectMessages.getString("NewESProjectCreationPage.sourceFolderName")); //$NON-NLS-1$
		
		// source
		javaSrcText = new Text(projectGroup, SWT.SINGLE | SWT.BORDER);
		javaSrcText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		IPreferenceStore store = PreferenceConstants.getPreferenceStore();		
		// The default source and output folder names come from the JDT source/binary folder
		// preferences.
		String srcFolder = store.getString(PreferenceConstants.SRCBIN_SRCNAME);
		javaSrcText.setText(srcFolder);
		
		// Output Folder Group
		javaBinLabel = new Label(projectGroup, SWT.NONE);
		javaBinLabel.setText(UIProjectMessages.getString("NewESProjectCreationPage.outputFolderName")); //$NON-NLS-1$
		
		// output
		javaBinText = new Text(projectGroup, SWT.SINGLE | SWT.BORDER);
		javaBinText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		String binFolder = store.getString(PreferenceConstants.SRCBIN_BINNAME);
		javaBinText.setText(binFolder);
		
		javaEnableButton.addSelectionListener(new SelectionAdapter() {
			/* (non-Javadoc)
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			public void widgetSelected(SelectionEvent e) {
				boolean enabled = javaEnableButton.getSelection();
				javaSrcLabel.setEnabled(enabled);
				javaSrcText.setEnabled(enabled);
				javaBinLabel.setEnabled(enabled);
				javaBinText.setEnabled(enabled);
				// Simple means no Java nature, so the flag is the inverse of the checkbox.
				fieldData.setSimple(!enabled);
			}
		});
		
		controlsCreated = true;
		setControl(control);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#setVisible(boolean)
	 */
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// Hiding the page, for example on Next, commits its values so later pages read current
		// data from fieldData.
		if (!visible)
			finish();
	}
	
	public void finish() {
		if (controlsCreated) {
			fieldData.setSimple(!javaEnableButton.getSelection());
			// Folder names are trimmed, so " src " becomes "src".
			fieldData.setSourceFolderName(javaSrcText.getText().trim());
			fieldData.setOutputFolderName(javaBinText.getText().trim());
			// Every project created through this page is marked as having bundle structure,
			// whatever the checkbox state.
			fieldData.setHasBundleStructure(true);
		}
	}
	
}
