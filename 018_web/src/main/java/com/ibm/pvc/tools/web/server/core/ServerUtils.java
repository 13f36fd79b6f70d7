/*
 * Points a project's runtime target at the Client Services runtime that matches its platform
 * profile, creating and saving that runtime when none exists yet. The lookup goes from the project
 * to its application profile to its platform profile id, then through the known runtimes. The
 * chosen runtime becomes the target only when it is not the target already.
 */
package com.ibm.pvc.tools.web.server.core;

import com.ibm.pvc.tools.bde.launch.ProfileLaunchInformation;
import com.ibm.pvc.tools.bde.platform.ApplicationProfile;
import com.ibm.pvc.tools.bde.platform.PlatformProfile;
import com.ibm.pvc.tools.bde.project.ESModel;
import com.ibm.pvc.tools.bde.project.IESProject;
import com.ibm.pvc.tools.web.Constants;
import com.ibm.pvc.tools.web.WebPlugin;
import com.ibm.wtp.server.core.IRuntime;
import com.ibm.wtp.server.core.IRuntimeWorkingCopy;
import com.ibm.wtp.server.core.ServerCore;
import com.ibm.wtp.server.core.internal.ProjectProperties;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;

public class ServerUtils {

	/**
	 * Makes the project's runtime target the Client Services runtime of the platform profile in the project's
	 * application profile (the default profile when it has none). That runtime is defined when missing: the default
	 * profile's is Extension-Services-runtime, another's Extension-Services-runtime-(last segment of its id). Failures
	 * are logged.
	 */
	public static void setProjectRuntimeToMatchProfile(IProject project) {
		try {
			IESProject esProject = ESModel.getESProject(project);
			ApplicationProfile appProfile = esProject == null ? null : esProject.getApplicationProfile();
			PlatformProfile profile = appProfile == null ? null : appProfile.getPlatformProfile();
			// A missing link anywhere in the project, application profile and platform profile
			// chain falls back to the default profile id.
			String profileId = profile == null ? ProfileLaunchInformation.DEFAULT_PROFILE_ID : profile.getURI().toString();

			IRuntime runtime = null;
			IRuntime[] runtimes = ServerCore.getResourceManager().getRuntimes();
			// Stops at the first runtime of the Client Services type whose profile attribute
			// equals the id; a runtime without that attribute compares as the empty string and
			// never matches.
			for (int i = 0; i < runtimes.length && runtime == null; i++) {
				if (runtimes[i].getRuntimeType().getId().equals(Constants.RUNTIME_TYPE_ID)
						&& profileId.equals(runtimes[i].getAttribute(ExtensionServicesRuntime.PROP_PROFILE, ""))) //$NON-NLS-1$
					runtime = runtimes[i];
			}
			if (runtime == null) {
				// The suffix is the text after the last '/', so an id a/b/c gives the prefix
				// followed by c; an id with no '/' is used whole, since lastIndexOf returns -1.
				String id = profileId.equals(ProfileLaunchInformation.DEFAULT_PROFILE_ID) ? Constants.DEFAULT_RUNTIME_INSTANCE_ID
						: Constants.RUNTIME_INSTANCE_ID_PREFIX + profileId.substring(profileId.lastIndexOf('/') + 1);
				IRuntimeWorkingCopy workingCopy = ServerCore.findRuntimeType(Constants.RUNTIME_TYPE_ID).createRuntime(id);
				ExtensionServicesRuntimeWorkingCopy delegate = (ExtensionServicesRuntimeWorkingCopy) workingCopy.getWorkingCopyDelegate();
				delegate.setProfileId(profileId);
				// With no platform profile, the default fallback, the runtime is named by its id.
				delegate.setName(profile == null ? id : profile.getDisplayNameAndVersion());
				runtime = workingCopy.save(new NullProgressMonitor());
			}

			ProjectProperties properties = ServerCore.getProjectProperties(project);
			// Rewrites the project properties only when the target is not already this runtime.
			if (!runtime.equals(properties.getRuntimeTarget()))
				properties.setRuntimeTarget(runtime, new NullProgressMonitor());
		} catch (CoreException e) {
			WebPlugin.logError("Unable to set the runtime of project " + project.getName(), e); //$NON-NLS-1$
		}
	}
}
