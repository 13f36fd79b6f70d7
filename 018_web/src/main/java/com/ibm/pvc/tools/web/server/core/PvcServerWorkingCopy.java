package com.ibm.pvc.tools.web.server.core;

import com.ibm.pvc.tools.bde.launch.ProfileLaunchInformation;
import com.ibm.pvc.tools.bde.platform.ApplicationProfile;
import com.ibm.pvc.tools.bde.ui.platform.ProfileChangeEvent;
import com.ibm.pvc.tools.bde.ui.platform.ProfileChangeListener;
import com.ibm.wtp.server.core.IServerWorkingCopy;
import com.ibm.wtp.server.core.ServerUtil;
import com.ibm.wtp.server.core.model.IModule;
import com.ibm.wtp.server.core.model.IProjectModule;
import com.ibm.wtp.server.core.model.IServerWorkingCopyDelegate;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.pde.internal.ui.launcher.LaunchPluginValidator;

/**
 * The delegate of a Client Services server being changed: its application profile (server attributes profile and
 * extplugins, and the launch configuration once there is one) and its projects (J2EE modules, other bundles).
 */
public class PvcServerWorkingCopy extends PvcServer implements IServerWorkingCopyDelegate {

	protected IServerWorkingCopy workingCopy;
	protected List profileChangeListeners = new ArrayList();

	public void initialize(IServerWorkingCopy workingCopy) {
		this.workingCopy = workingCopy;
	}

	/** The default platform profile, with no application services chosen, and no projects. */
	public void setDefaults() {
		workingCopy.setAttribute(ATTR_PROFILE, ProfileLaunchInformation.DEFAULT_PROFILE_ID);
		workingCopy.setAttribute(ATTR_PLUGINS, ""); //$NON-NLS-1$
		workingCopy.setAttribute(ATTR_J2EE_PROJECTS_LIST, new ArrayList());
		workingCopy.setAttribute(ATTR_BUNDLE_PROJECTS_LIST, new ArrayList());
	}

	/**
	 * Keeps the profile in the server, and applies it to the server's launch configuration if it has one.
	 */
	public void setProfile(ApplicationProfile profile) throws CoreException {
		workingCopy.setAttribute(ATTR_PROFILE, profile.getPlatformProfile().getURI().toString());
		workingCopy.setAttribute(ATTR_PLUGINS, ProfileLaunchInformation.getStringFromList(ProfileLaunchInformation
				.getSelectedPluginList(profile, false, false)));
		ILaunchConfiguration launch = serverState.getLaunchConfiguration(false);
		if (launch != null) {
			ILaunchConfigurationWorkingCopy launchCopy = launch.getWorkingCopy();
			ProfileLaunchInformation.performApply(profile, launchCopy);
			launchCopy.doSave();
		}
	}

	/**
	 * Takes the profile and the projects of the launch configuration: of the projects it launches, web and EJB
	 * projects are the server's J2EE projects, the others its bundle projects.
	 */
	public void setServerProjectsFromLaunch(ILaunchConfiguration launch) throws CoreException {
		workingCopy.setAttribute(ATTR_PROFILE, launch.getAttribute(ProfileLaunchInformation.ATTR_PROFILE, "")); //$NON-NLS-1$
		workingCopy.setAttribute(ATTR_PLUGINS, launch.getAttribute(ProfileLaunchInformation.ATTR_WANTED_EXTERNAL_PLUGINS, "")); //$NON-NLS-1$
		org.eclipse.core.resources.IProject[] projects = LaunchPluginValidator.getAffectedProjects(launch);
		List j2eeProjects = new ArrayList();
		List bundleProjects = new ArrayList();
		for (int i = 0; i < projects.length; i++) {
			IModule module = ServerUtil.getModuleProject(projects[i]);
			boolean j2ee = module != null && canAddModule(module).isOK();
			(j2ee ? j2eeProjects : bundleProjects).add(projects[i].getName());
		}
		workingCopy.setAttribute(ATTR_J2EE_PROJECTS_LIST, j2eeProjects);
		workingCopy.setAttribute(ATTR_BUNDLE_PROJECTS_LIST, bundleProjects);
	}

	/** Adds the projects of the added modules to the server's J2EE projects, and removes those of the removed. */
	public void modifyModules(IModule[] add, IModule[] remove) {
		List projects = workingCopy.getAttribute(ATTR_J2EE_PROJECTS_LIST, new ArrayList());
		for (int i = 0; remove != null && i < remove.length; i++)
			projects.remove(((IProjectModule) remove[i]).getProject().getName());
		for (int i = 0; add != null && i < add.length; i++)
			if (!projects.contains(((IProjectModule) add[i]).getProject().getName()))
				projects.add(((IProjectModule) add[i]).getProject().getName());
		workingCopy.setAttribute(ATTR_J2EE_PROJECTS_LIST, projects);
	}

	public void handleSave(byte id, IProgressMonitor monitor) {
		// nothing beyond the attributes
	}

	public void addProfileChangeListener(ProfileChangeListener listener) {
		profileChangeListeners.add(listener);
	}

	public void removeProfileChangeListener(ProfileChangeListener listener) {
		profileChangeListeners.remove(listener);
	}

	public void fireProfileChangeEvent(ProfileChangeEvent event) {
		Object[] listeners = profileChangeListeners.toArray();
		for (int i = 0; i < listeners.length; i++)
			((ProfileChangeListener) listeners[i]).processChange(event);
	}
}
