/*
 * Builds the launch dialog's tabs: the argument and profile tabs first, then the plug-ins,
 * tracing, configuration, source lookup, environment and common tabs. createTabs must run before
 * setDefaults or performApply, because both use the tab fields and the dialog it stores. Applying
 * saves the active tab first, then whichever of the tracing, configuration, source and common tabs
 * are not active.
 */
package com.ibm.pvc.tools.bde.ui.launch;

import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.EnvironmentTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.debug.ui.sourcelookup.SourceLookupTab;
import org.eclipse.pde.ui.launcher.ConfigurationTab;
import org.eclipse.pde.ui.launcher.EclipseLauncherTabGroup;
import org.eclipse.pde.ui.launcher.PluginsTab;
import org.eclipse.pde.ui.launcher.TracingTab;

/**
 * Workbench launcher tab group that adds the argument and profile tabs to the
 * PDE launcher tabs.
 */
public class CustomWorkbenchLauncherTabGroup extends EclipseLauncherTabGroup {
	private ProfileConfigurationTab profileTab;
	private ArgumentConfigurationTab argumentTab;
	private TracingTab tracingTab;
	private ConfigurationTab configTab;
	private SourceLookupTab sourceTab;
	private CommonTab commTab;
	/**
	 * Kept so that performApply can ask the dialog which tab is active.
	 */
	private ILaunchConfigurationDialog launchDialog;
	
	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
		launchDialog = dialog;
		// The empty array means the profile tab is given no required services.
		profileTab = new ProfileConfigurationTab(new String[0]);
		argumentTab = new ArgumentConfigurationTab();
		tracingTab = new TracingTab();
		configTab = new ConfigurationTab();
		sourceTab = new SourceLookupTab();
		commTab = new CommonTab();

		ILaunchConfigurationTab[] tabs = null;
		// The anonymous plug-ins and environment tabs reload on activation and save on
		// deactivation, as the argument and profile tabs do.
		tabs = new ILaunchConfigurationTab[]{argumentTab, profileTab, new PluginsTab(false) {
			public void activated(ILaunchConfigurationWorkingCopy config) {
				initializeFrom(config);
			}
			public void deactivated(ILaunchConfigurationWorkingCopy config) {
				performApply(config);
			}
			}, tracingTab, configTab, sourceTab, new EnvironmentTab() {
				public void activated(ILaunchConfigurationWorkingCopy config) {
					initializeFrom(config);
				}
				public void deactivated(ILaunchConfigurationWorkingCopy config) {
						performApply(config);
					}
				}, commTab,};
				super.setTabs(tabs);
	}

	public void setDefaults(ILaunchConfigurationWorkingCopy config) {
		super.setDefaults(config);
		// Profile defaults are written after the superclass defaults, so they overwrite any
		// attribute both set.
		profileTab.setDefaults(config);
	}
	
	/**
	 * The argument, profile, plug-ins and environment tabs are saved here only when active;
	 * otherwise they rely on their own deactivated saves. Skipping the active tab among the other
	 * four keeps it from being applied twice.
	 */
	public void performApply(ILaunchConfigurationWorkingCopy config) {
			ILaunchConfigurationTab activeTab = launchDialog.getActiveTab();
			activeTab.performApply(config);
			if(!activeTab.equals(tracingTab))
				tracingTab.performApply(config);
			if(!activeTab.equals(configTab))
				configTab.performApply(config);
			if(!activeTab.equals(sourceTab))
				sourceTab.performApply(config);
			if(!activeTab.equals(commTab))
				commTab.performApply(config);
	}
}
