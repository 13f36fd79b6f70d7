package com.ibm.pvc.tools.bde.project;

import com.ibm.pvc.tools.bde.platform.ApplicationProfile;
import com.ibm.pvc.tools.bde.platform.PlatformProfile;

import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * An interface to extension services project operations.  This may be implemented 
 * by clients if required, but is not expected to be required by clients.
 * 
 * <p>
 * This interface may be implemented by clients.
 * <p>
 *
 *	@see IBuildPolicy
 */
public interface IESProject {

	/**
	 * Set the project.
	 * 
	 * @param project the IProject representing the extension services project.
	 */
	void setProject (IProject project);

	/**
	 * Answer the project.
	 *
	 *	@return org.eclipse.core.resources.IProject
	 */
	IProject getProject ();

	/**
	 * Answer the application profile for this project.
	 *
	 *	@return com.ibm.pvc.tools.bde.platform.ApplicationProfile
	 */
	ApplicationProfile getApplicationProfile() throws CoreException;

	/**
	 * Set the application profile for this project.
	 */
	void setApplicationProfile(ApplicationProfile appProfile);

	/**
	 * Answer the project settings for this project.
	 *
	 *	@return com.ibm.pvc.tools.bde.project.ProjectSettings
	 */
	ProjectSettings getProjectSettings() throws CoreException;

	/**
	 * Set the project settings for this project.
	 */
	void setProjectSettings(ProjectSettings projectSettings);

	/**
	 * Set the given list of bundle symbolic names as secondary dependencies for this project.
	 */
	void setSecondaryReferences(Set bundleNames);

	/**
	 * Answer all of the bundles dependencies of this project.
	 *
	 * @return java.util.Set
	 */
	Set getBundleDependencies();

	/**
	 * Update the bundle dependencies of this project based on the given application profile.
	 * It will ignore anything that is part of the platform profile.
	 */
	void updateDependencies(ApplicationProfile appProfile);

	/**
	 * Answer all of the application service dependencies for the project.
	 *
	 * @param platformProfile The platform profile to get the service from
	 * @return java.util.List
	 */
	List getApplicationServices(PlatformProfile platformProfile);

	/**
	 * Answer the list of services bundle names required by the project.
	 * This is given by the set of bundle's names for the selected extension services minus 
	 * the set of bundle names for the selected platform profile.
	 *
	 * @return java.lang.String[]
	 */
	String[] getRequiredServices();

	/**
	 * If the project needs to be migrated to a newer version of BDE, this method should perform the migration.
	 * 
	 */
	void migrateProject() throws CoreException;
	
}
