package com.ibm.pvc.tools.bde.project;

import com.ibm.pvc.tools.bde.BdeLogMessages;
import com.ibm.pvc.tools.bde.BdePlugin;
import com.ibm.pvc.tools.bde.internal.util.BundleManifest;
import com.ibm.pvc.tools.bde.internal.util.ReferenceFinder;
import com.ibm.pvc.tools.bde.platform.ApplicationProfile;
import com.ibm.pvc.tools.bde.platform.ApplicationService;
import com.ibm.pvc.tools.bde.platform.PlatformProfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * This is the main class for operations on extension services projects.
 * This control access to extension services project meta data.
 * 
 * <p> 
 * This may be subclassed by clients if required, but is not expected to be required
 * by clients.
 * <p>
 *
 *	@see IESProject
 */
public class ESProject implements IESProject {

	/**
	 * Both file names and the manifest path are resolved relative to the project root through
	 * IProject.getFile.
	 */
	public static final String APPLICATION_PROFILE_FILENAME = ".applicationProfile";
	public static final String PROJECT_SETTINGS_FILENAME = ".esProject";
	public static final String MANIFEST_FILENAME = "META-INF/MANIFEST.MF";
	protected IProject project;
	

	/**
	 * Default constructor.
	 */
	public ESProject() {
		super();
	}

	/**
	 * Constructs an ESProject from a project.
	 * 
	 *	@param project org.eclipse.core.resources.IProject
	 */
	public ESProject(IProject project) {
		super();
		setProject(project);
	}

	/**
	 * Set the project.
	 * 
	 * @param project the IProject representing the extension services project.
	 */
	public void setProject(IProject project) {
		this.project = project;
	}


	/**
	 * Answer the project.
	 *
	 *	@return org.eclipse.core.resources.IProject
	 */
	public IProject getProject() {
		return project;
	}

	/**
	 * Answer the application profile for this project.
	 *
	 *	@return com.ibm.pvc.tools.bde.platform.ApplicationProfile
	 */
	public ApplicationProfile getApplicationProfile() throws CoreException {
		// A new ApplicationProfile is built from the file on every call; nothing is cached, so
		// later edits to the file are seen.
		IFile file = project.getFile(APPLICATION_PROFILE_FILENAME);
		ApplicationProfile appProfile = new ApplicationProfile(file);
		return appProfile;
	}

	/**
	 * Set the application profile for this project.
	 */
	public void setApplicationProfile(ApplicationProfile appProfile) {
		IFile file = project.getFile(APPLICATION_PROFILE_FILENAME);
		appProfile.write(file);
	}

	/**
	 * Answer the project settings for this project.
	 *
	 *	@return com.ibm.pvc.tools.bde.project.ProjectSettings
	 */
	public ProjectSettings getProjectSettings() throws CoreException {
		// A .esProject file, when present, takes precedence over the project-scope preferences.
		// The preferences are read only once the file is gone.
		IFile projectSettingsFile = project.getFile(PROJECT_SETTINGS_FILENAME);
		if (projectSettingsFile.exists()) {
			return new ProjectSettings(projectSettingsFile);
		} else {
			return new ProjectSettings(project);
		}
	}

	/**
	 * Set the project settings for this project.
	 */
	public void setProjectSettings(ProjectSettings projectSettings) {
		// The .esProject file is deleted only after the preferences flush succeeds. Otherwise
		// getProjectSettings would keep reading the file and ignore the saved values. If the
		// delete fails, the exception is logged and the file still wins on the next read.
		if (projectSettings.save (project)) {
			IFile projectSettingsFile = project.getFile(PROJECT_SETTINGS_FILENAME);
			if (projectSettingsFile.exists()) {
				try {
					projectSettingsFile.delete(true, null);
				} catch (CoreException e) {
					// delete failed
					BdePlugin.logError(e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * Answer the list of services bundle names required by the project.
	 * This is given by the set of bundle's names for the selected extension services minus 
	 * the set of bundle names for the selected platform profile.
	 *
	 *	@return java.lang.String[]
	 */
	public String[] getRequiredServices() {
		return new String[0];
	}

	/**
	 * Answer all of the bundles dependencies of this project.
	 *
	 *	@return java.util.Set
	 */
	public Set getBundleDependencies() {
		// This is the union of manifest plugins and secondary referenced plugins, and the set
		// collapses duplicates. For example, {a,b} and {b,c} give {a,b,c}.
		Set compilePlugins = new HashSet();
		compilePlugins.addAll(new ArrayList<String>(Arrays.asList(ReferenceFinder.getManifestPlugins(project))));
		compilePlugins.addAll(new ArrayList<String>(Arrays.asList(ReferenceFinder.getSecondaryReferencedPlugins(project))));
		return compilePlugins;
	}


	/**
	 * Answer all of the application service dependencies for the project.
	 *
	 *	@param platformProfile The platform profile to get the service from
	 *	@return java.util.List
	 */
	public List getApplicationServices(PlatformProfile platformProfile) {

		BundleManifest manifest = new BundleManifest(project);
		if(manifest == null) {
			return Collections.EMPTY_LIST;
		}

		// get the services imports and packages
		Set bundleServices = manifest.getImportServices();
		Set bundleDynamicPackages = manifest.getDynamicImportPackages();

		// get all the bundle
		Set bundlePlugins = getBundleDependencies();

		List appServices = new ArrayList();

		// now check all the services to see if they match
		for (Iterator i = platformProfile.getApplicationServices().iterator(); i.hasNext();) {
			ApplicationService service = (ApplicationService)i.next();

			List serviceBundles = service.getBundleOnlyNames();
			List serviceBServices = service.getImportServices();
			List serviceDynamicPackages = service.getDynamicImportPackage();

			// A service is added only when all of its bundles, import services and dynamic
			// packages are already present in the project. A service whose three sets are all
			// empty always matches.
			if (bundlePlugins.containsAll(serviceBundles) 
				&& bundleServices.containsAll(serviceBServices) 
				&& bundleDynamicPackages.containsAll(serviceDynamicPackages)) {
				appServices.add(service);
			}
		}
		
		return appServices;
	}

	/**
	 * Set the given list of bundle symbolic names as secondary dependencies for this project.
	 */
	public void setSecondaryReferences(Set bundleNames) {
		// The set must hold only Strings, or toArray throws ArrayStoreException.
		ReferenceFinder.setSecondaryReferencedPlugins(project, (String[])bundleNames.toArray(new String[bundleNames.size()]));
	}

	/**
	 * Update the bundle dependencies of this project based on the given application profile.
	 * It will ignore anything that is part of the platform profile.
	 */
	public void updateDependencies(ApplicationProfile appProfile) {
		// Each of the three updates follows the same order. First remove the application entries
		// from the platform set, so a name in both is kept. Then drop what is left of the platform
		// from the current values, and finally add the application entries. Example: platform
		// {p,q}, application {q,r}, current {p,s}. The platform set becomes {p}, current becomes
		// {s}, and the result is {q,r,s}.
		PlatformProfile platformProfile = appProfile.getPlatformProfile();

		// get the application bundle names
		Set symNames = appProfile.getBundleSymbolicNames();
		
		// platform bundles that are not application bundles
		Set platformEntries = platformProfile.getBundleNames();
		platformEntries.removeAll(symNames);

		// get the current set of values
		Set values = getBundleDependencies();

		// remove the platform plugins
		values.removeAll(platformEntries);

		//add all application entries
		values.addAll(symNames);

		// set the updated list of secondary dependencies
		setSecondaryReferences(values);
		
		// get the manifest
		BundleManifest manifest = new BundleManifest(project);

		// update the imported services
		// get the import services of the application profile
		Set appSerivceNames = appProfile.getImportServiceNames();

		// platform import services that are not application import services
		Set platformImports = platformProfile.getImportServiceNames();
		// This is the same pattern as for bundles, applied to the manifest's imported services.
		platformImports.removeAll(appSerivceNames);

		// get the manifest's current list of services
		Set importValues = manifest.getImportServices();

		// remove the platform services
		importValues.removeAll(platformImports);

		// add in the application services
		importValues.addAll(appSerivceNames);

		// set the services
		manifest.setImportServices(importValues);

		// update the dynamic packages
		// get the dynamic packages of the application profile
		Set appDynamicPackages = appProfile.getDynamicImportPackage();
		
		// platform dynamic packages that are not application dynamic packages
		Set platformDynamicPackages = platformProfile.getDynamicImportPackage();
		// This is the same pattern again, applied to dynamic import packages.
		platformDynamicPackages.removeAll(appDynamicPackages);

		// get all of the manifest's current dynamic packages
		Set mDynamicPackages = manifest.getDynamicImportPackages();
		
		// remove the platform's dynamic packages
		mDynamicPackages.removeAll(platformDynamicPackages);

		//add in the application's dynamic packages 		
		mDynamicPackages.addAll(appDynamicPackages);

		// The secondary references are already written at this point, but manifest changes reach
		// disk only in update(). A CoreException there is logged and not rethrown, so the
		// references can change while the manifest does not.
		manifest.setDynamicImportPackages(mDynamicPackages);

		// save everything
		try {
			manifest.update();
		} catch (CoreException e) {	
			BdePlugin.logError(BdeLogMessages.getString("CWPBD0038E") + project.getName(), e);
		}	
	}

	public void migrateProject() throws CoreException {

	}
	
}
