/*
 * Looks up the implementation registered under the commonProjectType extension for a project
 * through NatureExtension, binds it to that project with setProject, and returns it, or null when
 * none matches.
 */
package com.ibm.pvc.tools.web.project;

import com.ibm.pvc.tools.bde.project.NatureExtension;

import org.eclipse.core.resources.IProject;

public class J2EEProjectModel {
	
	public static final String COMMON_PROJECT_TYPE_EXTENSION = "com.ibm.pvc.tools.web.commonProjectType";
	
	public static IJ2EECommonProject getCommonProject(IProject proj){
		IJ2EECommonProject commonProject = (IJ2EECommonProject)NatureExtension.getInstance().getExtensionInstance(proj, COMMON_PROJECT_TYPE_EXTENSION);		
		if (commonProject != null)
			commonProject.setProject(proj);
		return commonProject;
	}

}
