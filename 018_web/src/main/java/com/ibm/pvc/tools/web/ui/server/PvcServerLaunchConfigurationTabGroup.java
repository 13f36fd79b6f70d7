/*
 * A launch tab group whose createTabs and setDefaults only delegate to
 * CustomWorkbenchLauncherTabGroup, so its tabs and defaults are the superclass's.
 */
package com.ibm.pvc.tools.web.ui.server;

import com.ibm.pvc.tools.bde.ui.launch.CustomWorkbenchLauncherTabGroup;

import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;

public class PvcServerLaunchConfigurationTabGroup extends CustomWorkbenchLauncherTabGroup {

	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
		super.createTabs(dialog, mode);
	}

	public void setDefaults(ILaunchConfigurationWorkingCopy workingCopy) {
		super.setDefaults(workingCopy);
	}
}
