/*
 * Extends the wizard extension contract with the values an override extension receives before the
 * convert wizard calls its doFinish.
 */
package com.ibm.pvc.tools.bde.ui.project;

import com.ibm.pvc.tools.bde.platform.ApplicationProfile;
import com.ibm.pvc.tools.bde.project.ProjectSettings;

/**
 * An interface for convert project wizard extensions. 
 */

public interface IConvertProjectWizardExtension extends IProjectWizardExtension {

	/**
	 * The ID under which the convert wizard looks up an extension for the selected project.
	 */
	public static final String CONVERT_PROJECT_EXTENSION_ID = "com.ibm.pvc.tools.bde.convertProject"; //$NON-NLS-1$

	/**
	 * The convert wizard passes the select page's build-path flag as utilityProject, followed by
	 * the chosen profile and settings.
	 */
	public void setFinishParameters(boolean utilityProject,
			ApplicationProfile appProfile, ProjectSettings settings);

}
