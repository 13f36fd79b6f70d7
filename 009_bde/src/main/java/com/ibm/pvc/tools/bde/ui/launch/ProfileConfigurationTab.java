/*
 * A launch tab for choosing a platform profile and its application services, with the choice
 * stored in the launch configuration through ProfileLaunchInformation. The composite built in
 * createControl reports two kinds of change. A profile change refreshes the tab's status fields,
 * and both kinds then refresh the dialog. initializeFrom rebuilds an ApplicationProfile from the
 * configuration and shows it, and performApply writes the composite's profile back. createControl
 * must run before either of them, since both use the composite.
 */
package com.ibm.pvc.tools.bde.ui.launch;

import com.ibm.pvc.tools.bde.BdeLogMessages;
import com.ibm.pvc.tools.bde.BdePlugin;
import com.ibm.pvc.tools.bde.launch.ProfileLaunchInformation;
import com.ibm.pvc.tools.bde.platform.ApplicationProfile;
import com.ibm.pvc.tools.bde.platform.PlatformProfile;
import com.ibm.pvc.tools.bde.platform.PlatformProfileRegistry;
import com.ibm.pvc.tools.bde.ui.platform.ApplicationProfileComposite;
import com.ibm.pvc.tools.bde.ui.platform.ApplicationProfileSelectionComponent;
import com.ibm.pvc.tools.bde.ui.platform.ProfileChangeEvent;
import com.ibm.pvc.tools.bde.ui.platform.ProfileChangeListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.pde.ui.launcher.AbstractLauncherTab;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

/**
 * This tab handles the Profile tab.
 * 
 */
class ProfileConfigurationTab extends AbstractLauncherTab {

	private ApplicationProfileComposite applicationProfileComposite;	
	/**
	 * Passed unchanged to the composite; the tab group passes an empty array.
	 */
	private String[] requiredServices;
	/**
	 * Becomes false only after a profile change with error severity; isValid returns it.
	 */
	private boolean valid = true;
	/**
	 * Set by handleProfileChange and read by getImage to pick the icon.
	 */
	protected boolean warning = false;
	/**
	 * These static images are shared by every instance and each is created lazily, once.
	 */
	protected static Image IMAGE = null;
	protected static Image WARNING_IMAGE = null;
	
	public ProfileConfigurationTab(String[] requiredServices) {
		super();
		this.requiredServices = requiredServices;
	}
	
	public void createControl(Composite parent) {
		applicationProfileComposite = new ApplicationProfileComposite(parent, SWT.NONE, requiredServices);
		setControl(applicationProfileComposite);

		applicationProfileComposite.addProfileChangeListener(new ProfileChangeListener() {
			public void processChange(ProfileChangeEvent event) {
				// The event source must be an ApplicationProfileSelectionComponent, or the cast
				// fails.
				ApplicationProfileSelectionComponent c = (ApplicationProfileSelectionComponent) event.getSource();
				handleProfileChange(c);
				// The status is updated before the dialog refresh, so the dialog reads the current
				// valid flag and messages.
				handleChange();
			}
		});

		applicationProfileComposite.addSelectionChangeListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				handleChange();
			}
		});

		// Fills the composite with every registered platform profile, wrapped in a new list.
		applicationProfileComposite.init(new ArrayList<Object>(Arrays.asList(PlatformProfileRegistry.getInstance().getPlatformProfiles())));
	}
	
	protected void handleChange() {
		updateLaunchConfigurationDialog();
	}
	
	protected void handleProfileChange(ApplicationProfileSelectionComponent source) {
		// Severity is mapped as follows. ERROR sets valid to false and shows the error message.
		// WARNING sets warning to true, keeps valid true and shows the message. Any other severity
		// clears both messages and both flags.
		setDirty(true);
		IStatus status = source.getEditorStatus();
		if (status.getSeverity() == IStatus.WARNING) {
			warning = true;
		} else {
			warning = false;
		}
		valid = status.getSeverity() != IStatus.ERROR;
		setErrorMessage(status.getSeverity() == IStatus.ERROR ? status.getMessage() : null);
		setMessage(status.getSeverity() == IStatus.WARNING ? status.getMessage() : null);
	}

	/**
	 * Intentionally empty; validity is kept only by the change events.
	 */
	public void validateTab() {
		// The status comes from the profile component's change events (handleProfileChange).
	}

	public Image getImage() {
		if (IMAGE == null)
			IMAGE = BdePlugin.getImageDescriptor("launch16/profile.gif").createImage()
; //$NON-NLS-1$

		// The warning icon is returned while warning is set, and the plain icon otherwise.
		if (warning) {
			if (WARNING_IMAGE == null)
				WARNING_IMAGE = BdePlugin.getImageDescriptor("launch16/profilewarning.gif").createImage(); //$NON-NLS-1$
			return WARNING_IMAGE;
		}
		return IMAGE;
	}

	public boolean isValid() {
		return valid;
	}

	public void setDefaults(ILaunchConfigurationWorkingCopy workingCopy) {
		// Setup the default profile and application services.
		PlatformProfileRegistry reg = PlatformProfileRegistry.getInstance();
	    // Builds the default profile with all of its application services. A null result from the
	    // registry would make the next line throw NullPointerException.
	    PlatformProfile pf = reg.getPlatformProfile("http://www.ibm.com/pvc/eswe/WCTEO/base"); //$NON-NLS-1$
		ApplicationProfile pAppProfile = new ApplicationProfile(pf, pf.getApplicationServices());
		ProfileLaunchInformation.setDefaults(pAppProfile, workingCopy);
	}

	public void initializeFrom(ILaunchConfiguration config) {
		PlatformProfileRegistry reg = PlatformProfileRegistry.getInstance();
		try {
			// A missing profile attribute gives an empty name.
			String profileName = config.getAttribute("profile", ""); //$NON-NLS-1$ //$NON-NLS-2$
			PlatformProfile pf = reg.getPlatformProfile(profileName);
			List services = ProfileLaunchInformation.calculateApplicationServices(config);
			ApplicationProfile pAppProfile = new ApplicationProfile(pf, services);
			applicationProfileComposite.setSelectedApplicationProfile(pAppProfile);
		} catch (CoreException ce) {
			// On failure a warning is logged and the composite keeps its previous selection.
			BdePlugin.logWarning(BdeLogMessages.getString("CWPBD2510W"), ce); //$NON-NLS-1$
		}
	}
	
	public void performApply(ILaunchConfigurationWorkingCopy config) {
		// Whatever the composite currently shows is written, with no check of valid.
		ApplicationProfile pAppProfile = applicationProfileComposite.getApplicationProfile();
		ProfileLaunchInformation.performApply(pAppProfile, config);
	}
	
	public String getName() {
		return UILaunchMessages.getString("ProfileConfigurationTab.Profile"); //$NON-NLS-1$
	}	

	/**
	 * Reloading on activation and saving on deactivation keep the configuration and the composite
	 * in step while the user switches tabs.
	 */
	public void activated(ILaunchConfigurationWorkingCopy workingCopy) {
		initializeFrom(workingCopy);
	}

	public void deactivated(ILaunchConfigurationWorkingCopy workingCopy) {
		performApply(workingCopy);
	}
}
