package com.ibm.pvc.tools.bde.project;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * Static helpers for the Extension Services nature.
 */
public final class ESModel {

	public static void addESNature(IProject project) throws CoreException {
		ProjectUtility.addNatureToProject(project, ExtensionServicesNature.ES_NATURE_ID);
	}
	
	/**
	 * Checks if the project is an Extension Service project
	 * @param project
	 *            The project to be checked
	 * @return True or False
	 */
	public static boolean isESProject(IProject project) {
		// A CoreException from hasNature, which Eclipse raises for a missing or closed project,
		// counts as false.
		boolean result = false;
		try {
			result = project.hasNature(ExtensionServicesNature.ES_NATURE_ID);
		}
		catch (CoreException e) {
		}
		return result;
	}

	/**
	 * @param project
	 *            The workbench project
	 * @return If the project is an Extension Services project then it will be
	 *         returned. Otherwise null is returned.
	 */
	public static IESProject getESProject(IProject project) {
		// If project is not an extension services project then return null
		if (!isESProject(project))
			return null;
		// A contributed project type wins and is rebound to this project. Otherwise a plain
		// ESProject is used.
		IESProject esProject = (IESProject) NatureExtension.getInstance()
				.getExtensionInstance(project, PROJECT_TYPE_EXTENSION);
		if (esProject == null) {
			esProject = new ESProject(project);
		} else {
			esProject.setProject(project);
		}

		return esProject;

	}
	
	public static String[] getRequiredServices(IProject project) {
		// Unlike getESProject, this does not check the nature and does not call setProject on a
		// contributed instance.
		IESProject esProject = (IESProject) NatureExtension.getInstance()
				.getExtensionInstance(project, PROJECT_TYPE_EXTENSION);
		if (esProject == null) {
			esProject = new ESProject(project);
		}
		return esProject.getRequiredServices();
	}

	public static final String PROJECT_TYPE_EXTENSION = "com.ibm.pvc.tools.bde.projectType"; //$NON-NLS-1$

}
