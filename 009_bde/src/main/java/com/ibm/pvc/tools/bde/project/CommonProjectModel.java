package com.ibm.pvc.tools.bde.project;

import org.eclipse.core.resources.IProject;

public class CommonProjectModel {

    public static final String COMMON_PROJECT_TYPE_EXTENSION = "com.ibm.pvc.tools.bde.commonProjectType";
    
	/**
	 * @param project
	 *            The workbench project
	 * @return If a common project is associated with the project then it will
	 *         be returned. Otherwise null is returned.
	 */
	public static ICommonProject getCommonProject(IProject project) {
		// A contributed common project type takes precedence. CommonProject is used only for ES
		// projects, and a closed project always gives null.
		ICommonProject commonProject = null;

		// Get the proper associated project extension handler
		if (project.isOpen()) {
			commonProject = (ICommonProject) NatureExtension.getInstance()
					.getExtensionInstance(project,
							COMMON_PROJECT_TYPE_EXTENSION);
			if (commonProject != null) {
				commonProject.setProject(project);
			} else {
				if (ESModel.isESProject(project)) {
					commonProject = new CommonProject(project);
				}
			}
		}
		return commonProject;
	}
}
