// Stand-in for the J2EE tooling's validation manager (com.ibm.etools.validate.ValidatorManager).
package com.ibm.etools.validate;

import com.ibm.etools.validate.internal.attribute.ConfigurationManager;
import com.ibm.etools.validate.internal.attribute.ProjectConfiguration;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

/** Keeps the task list in step with the validators enabled on a project. */
public class ValidatorManager {

	/** Validators mark their problems with this attribute, naming the validator. */
	public static final String OWNER = "owner"; //$NON-NLS-1$

	private static final ValidatorManager MANAGER = new ValidatorManager();

	public static ValidatorManager getManager() {
		return MANAGER;
	}

	/** Removes the problem markers of validators that are no longer enabled on the project. */
	public void updateTaskList(IProject project) {
		try {
			ProjectConfiguration config = ConfigurationManager.getManager().getProjectConfiguration(project);
			IMarker[] markers = project.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE);
			for (int i = 0; i < markers.length; i++) {
				String owner = markers[i].getAttribute(OWNER, null);
				if (owner != null && !config.isEnabled(owner))
					markers[i].delete();
			}
		} catch (Exception e) {
			// the task list stays as it is
		}
	}
}
