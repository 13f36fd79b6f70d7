/*
 * Builds the tabs of a remote launch configuration dialog according to the launch mode, pairing a
 * remote connection tab with the standard common tab. Defaults come from the inherited Eclipse
 * launcher tab group.
 */
package com.ibm.pvc.tools.bde.ui.launch;

import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.pde.ui.launcher.EclipseLauncherTabGroup;

public class RemoteCustomWorkbenchLauncherTabGroup extends EclipseLauncherTabGroup {

	/**
	 * @see org.eclipse.debug.ui.ILaunchConfigurationTabGroup#createTabs(ILaunchConfigurationDialog, String)
	 */
	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
		// Only the run mode gets the plain connect tab. Debug and every other mode fall through to
		// the debug tab, which extends the connect tab with port and connector fields.
		if (mode.equals(ILaunchManager.RUN_MODE)) {
			setTabs(new ILaunchConfigurationTab[] { new RemoteConnectConfigurationTab(), new CommonTab() });
		} else {
			setTabs(new ILaunchConfigurationTab[] { new RemoteDebugConfigurationTab(), new CommonTab() });
		}
	}

	/**
	 * @see org.eclipse.debug.ui.ILaunchConfigurationTabGroup#setDefaults(ILaunchConfigurationWorkingCopy)
	 */
	public void setDefaults(ILaunchConfigurationWorkingCopy config) {
		// Adds nothing to the inherited defaults.
		super.setDefaults(config);
	}
}
