package com.ibm.pvc.tools.bde.ui.manifest;

import com.ibm.pvc.tools.bde.BdeEclipsePlugin;
import com.ibm.pvc.tools.bde.launch.ProfileLaunchInformation;
import com.ibm.pvc.tools.bde.platform.ApplicationProfile;
import com.ibm.pvc.tools.bde.platform.PlatformProfile;
import com.ibm.pvc.tools.bde.platform.PlatformProfileRegistry;

import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugModelPresentation;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.pde.internal.ui.PDEPlugin;
import org.eclipse.pde.internal.ui.PDEUIMessages;
import org.eclipse.pde.internal.ui.launcher.LaunchArgumentsHelper;
import org.eclipse.pde.ui.launcher.EclipseLaunchShortcut;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

/**
 * Extends PDE's RuntimeWorkbenchShortcut to add WCTME specific
 * defaults to the WorkbenchRuntime launch configuration to help
 * streamline the plug-in development and debug process within WCTME
 * development.
 */

public class WEDShortcut extends EclipseLaunchShortcut {

	/**
	 * Overridden so new configurations use this plug-in's runtime launch type instead of the plain
	 * workbench one.
	 */
	protected String getLaunchConfigurationTypeName() {
		return "com.ibm.pvc.tools.bde.launch.WCTMERuntime";
	}

	/**
	 * Every configuration of the runtime launch type is offered, whatever application it runs.
	 */
	protected boolean isGoodMatch(ILaunchConfiguration configuration) {
		return true;
	}

	/**
	 * A new configuration gets a unique name.
	 */
	protected String getName(ILaunchConfigurationType configType) {
		return getComputedName(configType.getName().trim());
	}

	/**
	 * Fills in a new configuration, which the base class then saves.
	 */
	protected void initializeConfiguration(ILaunchConfigurationWorkingCopy wc) {
			wc.setAttribute("location", LaunchArgumentsHelper.getDefaultWorkspaceLocation(wc.getName()));
			wc.setAttribute("clearws", false);
			wc.setAttribute("askclear", true);
			wc.setAttribute("progargs", LaunchArgumentsHelper.getInitialProgramArguments());
			wc.setAttribute("bootstrap", ""); //$NON-NLS-1$
			wc.setAttribute("NL1", true);
			wc.setAttribute("NL2", true);

			// Query the Base Platform Profile for a plain old common platform
			PlatformProfile profile = 
				PlatformProfileRegistry.getInstance().getPlatformProfile("http://www.ibm.com/pvc/eswe/WCTEO/base");

			// Default the runtime to that with the Application Services listed
			ApplicationProfile appProfile = 
				new ApplicationProfile(profile, profile.getApplicationServices());

			// Set the runtime profile and application profile defaults
			ProfileLaunchInformation.setDefaults(appProfile, wc);

			// Add a few more WCTME specific convenient defaults for the
			// Workbench configuration such that no input or extra modifications
			// are required to launch a development desktop workbench to help
			// with plug-in debugging and development.
			wc.setAttribute("wsproject", "");
			// These are set after setDefaults, so they take precedence over any value it wrote
			// under the same key.
			wc.setAttribute("tracing", false);
			wc.setAttribute(
					"checked",
					"[NONE]");
			wc.setAttribute("useDefaultConfigArea", true);
			wc.setAttribute("clearConfig", false);
			wc.setAttribute(
					IJavaLaunchConfigurationConstants.ATTR_SOURCE_PATH_PROVIDER,
					"org.eclipse.pde.ui.workbenchClasspathProvider");
	}

	/**
	 * Single selection only; returns null when the user cancels.
	 */
	protected ILaunchConfiguration chooseConfiguration(
		ILaunchConfiguration[] configList,
		String mode) {
		IDebugModelPresentation labelProvider = DebugUITools.newDebugModelPresentation();
		ElementListSelectionDialog dialog =
			new ElementListSelectionDialog(PDEPlugin.getActiveWorkbenchShell(), labelProvider);
		dialog.setElements(configList);
		dialog.setTitle(PDEUIMessages.RuntimeWorkbenchShortcut_title);
		
		// Change the dialog text between regular and debugging
		if (mode.equals(ILaunchManager.DEBUG_MODE))
			dialog.setMessage(
				BdeEclipsePlugin.getResourceString("WEDShortcut.select.debug"));
		else
			dialog.setMessage(
					BdeEclipsePlugin.getResourceString("WEDShortcut.select.run"));
		dialog.setMultipleSelection(false);
		int result = dialog.open();
		// Disposed as soon as open() returns, whether or not a configuration was chosen.
		labelProvider.dispose();
		if (result == Window.OK) {
			return (ILaunchConfiguration) dialog.getFirstResult();
		}
		return null;
	}
	
	/**
	 * The launch manager alters the name when it is already taken, so a new configuration never
	 * replaces an existing one.
	 */
	private String getComputedName(String name) {
		ILaunchManager mgr = DebugPlugin.getDefault().getLaunchManager();
		return mgr.generateUniqueLaunchConfigurationNameFrom(name);
	}
}
