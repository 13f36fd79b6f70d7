package com.ibm.pvc.tools.bde.ui.project;

import com.ibm.pvc.tools.bde.project.ProjectSettings;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class ProjectSettingsPage extends WizardPage {
    
    private Button bundleActivatorButton;
    private ProjectSettingsBlock projectSettingsComposite;
    private SharedPageSettings pageSettings;

  
    public ProjectSettingsPage(SharedPageSettings pageSettings) {
        super("settingsPage"); //$NON-NLS-1$
        setTitle(UIProjectMessages.getString("ProjectSettingsPage.esProjectOptions")); //$NON-NLS-1$
        setDescription(UIProjectMessages.getString("ProjectSettingsPage.selectOptions")); //$NON-NLS-1$
        this.pageSettings = pageSettings;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
     */
    public void createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        layout.marginHeight = 0;
        layout.marginWidth = 5;
        container.setLayout(layout);

        projectSettingsComposite = new ProjectSettingsBlock();
        projectSettingsComposite.createControl(container);
        GridData data5 = new GridData();
        data5.horizontalAlignment = GridData.BEGINNING;
        data5.horizontalSpan = 2;
        projectSettingsComposite.setLayoutData(data5);

        setControl(container);
        // Every option has a value at all times, so the page never blocks Finish.
        setPageComplete(true);
    }
    
    /**
     * Returns whether project package dependencies are managed.
     * @return The default value before the page controls exist, otherwise the value on the page.
     */
    public boolean isManagePackageDependencies() {
    	// Falls back to the defaults when the user finishes without ever opening this page.
    	return projectSettingsComposite == null ? 
    			ProjectSettings.defaultManagePackageDependencies() : 
    			projectSettingsComposite.isManagePackageDependencies();
    }
    
    /**
     * Returns whether project package dependencies are searched for.
     * @return The default value before the page controls exist, otherwise the value on the page.
     */
    public boolean isSearchPackageDependencies() {
    	return projectSettingsComposite == null ? 
    			ProjectSettings.defaultSearchPackageDependencies() : 
    			projectSettingsComposite.isSearchPackageDependencies();
    
    }

    /**
     * Returns the package dependency preference: 0 favors Require-Bundle entries,
     * 1 favors Import-Package entries.
     * @return The default value before the page controls exist, the RCP based value
     * while the user has not changed the preference, otherwise the value on the page.
     */
    public int getPackageDependencyPreference() {
    	if (projectSettingsComposite == null) {
    		return ProjectSettings.defaultPackageDependencyPreference();
    	}
    	// Until the user touches a radio, the preference follows the shared RCP setting: RCP gives
    	// 0 (Require-Bundle), anything else gives 1 (Import-Package).
    	boolean userModified = projectSettingsComposite.isUserModifiedProperties();
    	if (!userModified) {
    		return this.pageSettings.isRCP() ? 0 : 1;
    	}
		return projectSettingsComposite.getPackageDependencyPreference();
    }

	public ProjectSettings getProjectSettings() {
		return new ProjectSettings(
				isSearchPackageDependencies(), 
				isManagePackageDependencies(), 
				getPackageDependencyPreference());
	}
	
	/* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.IDialogPage#setVisible(boolean)
     */
    public void setVisible(boolean visible) {
        super.setVisible(visible);
		// Each time the page is shown, the radios are resynced to the shared RCP setting, which
		// other pages may have changed. A choice the user made here is kept.
		if(!projectSettingsComposite.isUserModifiedProperties()) {
			projectSettingsComposite.setPackageDependencyPreference(this.pageSettings.isRCP() ? 0 : 1);
        }
    }
    
}
