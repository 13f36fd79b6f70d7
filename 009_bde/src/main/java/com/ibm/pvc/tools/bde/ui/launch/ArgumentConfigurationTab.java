package com.ibm.pvc.tools.bde.ui.launch;

import com.ibm.pvc.tools.bde.launch.ProfileLaunchInformation;
import com.ibm.pvc.tools.bde.platform.ApplicationProfile;
import com.ibm.pvc.tools.bde.platform.PlatformProfile;
import com.ibm.pvc.tools.bde.platform.PlatformProfileRegistry;

import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.pde.ui.launcher.MainTab;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.help.WorkbenchHelp;

/**
 * Tab for handling the launch arguments.
 * 
 */

public class ArgumentConfigurationTab extends MainTab {
	private Button LanguageCheckBox1;
	private Button LanguageCheckBox2;
	/**
	 * A checkbox toggle sets this flag. It tells the next save to rebuild the selected plug-ins list, and
	 * is cleared once the list is written.
	 */
	private boolean nlsButtonChanged = false;
	
	public ArgumentConfigurationTab() {}

	/**
	 * The tab reloads when activated and saves when deactivated, so it stays in step with the
	 * working copy while the user switches tabs.
	 */
	public void activated(ILaunchConfigurationWorkingCopy workingCopy) {
		initializeFrom(workingCopy);
	}

	public void deactivated(ILaunchConfigurationWorkingCopy workingCopy) {
		performApply(workingCopy);
	}

	public void createControl(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		comp.setLayout(layout);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		comp.setLayoutData(gridData);

		fDataBlock.createControl(comp);
		createProgramSection(comp);
		fJreBlock.createControl(comp);
		// This builds the checkboxes that the language load and save methods use. Those methods
		// fail if called before the control exists.
		createLanguageSupport(comp);
		setControl(comp);
		Dialog.applyDialogFont(comp);
		WorkbenchHelp.setHelp(comp, "org.eclipse.pde.doc.user.launcher_basic"); //$NON-NLS-1$
	}
	
	/**
	 * Create the program section containing the Application and Product sections.
	 */
	private void createProgramSection(Composite parent) {
		// The program block makes its own group, holding the Application and Product choices.
		fProgramBlock.createControl(parent);
	}

	/**
	 * Create a group that hold the Language checkboxes.
	 */
	private void createLanguageSupport(Composite parent) {
		// group
		Group group = new Group(parent, SWT.NONE);
		group.setText(UILaunchMessages.getString("CustomWorkbenchLauncherTabGroup.LanguageSettingGroup")); //$NON-NLS-1$
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		group.setLayout(layout);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		group.setLayoutData(gridData);

		LanguageCheckBox1 = new Button(group, SWT.CHECK);
		LanguageCheckBox1.setText(UILaunchMessages.getString("CustomWorkbenchLauncherTabGroup.LanguageCheckBox1")); //$NON-NLS-1$
		// The box starts checked, matching the true default used when NL1 is absent from the
		// configuration.
		LanguageCheckBox1.setSelection(true);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		LanguageCheckBox1.setLayoutData(gridData);
		LanguageCheckBox1.addSelectionListener(new SelectionAdapter() {
		    public void widgetSelected(SelectionEvent evt) {
		        handleButtonChange();
		    }
		});
		
		LanguageCheckBox2 = new Button(group, SWT.CHECK);
		LanguageCheckBox2.setText(UILaunchMessages.getString("CustomWorkbenchLauncherTabGroup.LanguageCheckBox2")); //$NON-NLS-1$
		LanguageCheckBox2.setSelection(true);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		LanguageCheckBox2.setLayoutData(gridData);
		LanguageCheckBox2.addSelectionListener(new SelectionAdapter() {
		    public void widgetSelected(SelectionEvent evt) {
		        handleButtonChange();
		    }
		});
	}
	
	/**
	 * Update the language checkbox setting.
	 */
	protected void initializeLanguageSupportSection(ILaunchConfiguration config) throws CoreException {
		// A missing attribute reads as true, so both boxes start checked.
		boolean nl1 = config.getAttribute("NL1", true);
		boolean nl2 = config.getAttribute("NL2", true);
		LanguageCheckBox1.setSelection(nl1);
		LanguageCheckBox2.setSelection(nl2);	
	}

	/**
	 * Save the language checkbox settings to the launch configuration working copy,
	 * recalculating the selected plug-ins when a checkbox has changed.
	 */
	protected void saveLanguageSupportSection(ILaunchConfigurationWorkingCopy config)
		throws CoreException 
	{
		// The boxes are read once, so the same values drive both the plug-in rebuild and the
		// NL1/NL2 attributes.
		boolean nl1 = LanguageCheckBox1.getSelection();
		boolean nl2 = LanguageCheckBox2.getSelection();
		// The list is rebuilt only after a toggle, so an ordinary apply leaves the stored plug-in
		// selection as it is.
		if (nlsButtonChanged) {
			
			// Get the values from the config.
			PlatformProfileRegistry reg = PlatformProfileRegistry.getInstance();
			String profileName = config.getAttribute("profile", ""); //$NON-NLS-1$ //$NON-NLS-2$
			String selectedPlugins = config.getAttribute(ProfileLaunchInformation.ATTR_WANTED_EXTERNAL_PLUGINS, ""); //$NON-NLS-1$
			PlatformProfile pf = reg.getPlatformProfile(profileName);
			// The profile and services come from the working copy, so the rebuild uses whatever
			// the profile tab last applied.
			List services = ProfileLaunchInformation.calculateApplicationServices(config);
			ApplicationProfile pAppProfile = new ApplicationProfile(pf, services);
			config.setAttribute(ProfileLaunchInformation.ATTR_WANTED_EXTERNAL_PLUGINS,
					            ProfileLaunchInformation.getSelectedPluginIds(pAppProfile, selectedPlugins, nl1, nl2));
			// The flag is cleared only after the new list is written. If a CoreException is thrown
			// above, the flag stays set and the next apply tries again.
			nlsButtonChanged = false;
		}
		
		// Set the values from the checkboxes to the config.
		config.setAttribute("NL1" , nl1);
		config.setAttribute("NL2" , nl2);
	}

	/**
	 * Method initializeFrom initializes controls from the launch configuration
	 */
	public void initializeFrom(ILaunchConfiguration config) {
		super.initializeFrom(config);
		try {
			initializeLanguageSupportSection(config);
		} catch (CoreException e) {
			// The failure is only printed. The dialog shows no error message.
			e.printStackTrace();
		}
	}
	
	/**
	 * @see ILaunchConfigurationTab#performApply(ILaunchConfigurationWorkingCopy)
	 */
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		super.performApply(configuration);
		try {
			saveLanguageSupportSection(configuration);
		} catch (CoreException ce) {
			ce.printStackTrace();
		}
	}
	
	protected void doRestoreDefaults() {
		// A box counts as a change only if the defaults actually flip it, so already-checked boxes
		// do not trigger a plug-in rebuild.
		if (!LanguageCheckBox1.getSelection()) {
			LanguageCheckBox1.setSelection(true);	
			handleButtonChange();
		}
		if (!LanguageCheckBox2.getSelection()) {
			LanguageCheckBox2.setSelection(true);
			handleButtonChange();
		}	
	}
	
	protected void handleButtonChange() {
		updateLaunchConfigurationDialog();
		nlsButtonChanged = true;
	}
}
