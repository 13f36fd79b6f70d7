package com.ibm.pvc.tools.bde.project;

import com.ibm.pvc.tools.bde.BdePlugin;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;

/**
 * This class adds and removes extension services builder from an extension services project.  
 * 
 * <p>
 * This class is not expected to be subclassed by clients.
 * <p>
 *
 */
 
public class ExtensionServicesNature implements IProjectNature {

	/**
	 * The nature id for an extension services project
	 */
	public static final String ES_NATURE_ID = BdePlugin.getPluginId() + ".ExtensionServicesNature";
	
	/**
	 * The ID of the builder used to build an extension services project.
	 */
	public static final String MANIFEST_BUILDER_ID = "com.ibm.pvc.tools.bde.eclipse.BundleManifestBuilder";

	/**
	 * Eclipse sets this through setProject before calling configure or deconfigure. Both methods
	 * act on it.
	 */
	private IProject project;
/**
 * ExtensionServicesNature constructor.
 */
public ExtensionServicesNature() {
	super();
}
/**
 * Adds the extension services builder to the project.
 */
public void configure() throws CoreException { 
	// This adds the builder under MANIFEST_BUILDER_ID. Deconfigure removes the same id, so the two
	// stay symmetric.
	ProjectUtility.addBuilderToProject(project, MANIFEST_BUILDER_ID);
}

/**
 * Removes extension services builder from project.
 */
public void deconfigure() throws CoreException { 
	ProjectUtility.removeBuilderFromProject(project, MANIFEST_BUILDER_ID);
}

/**
 * Returns the current project.
 * 
 * @return IProject  the current project
 */
public IProject getProject() {
	return project;
}

/**
 * Sets the project this nature belongs to.
 * 
 * @param project The IProject for which the nature is to be enabled.
 */
public void setProject(IProject project) {
	this.project = project;
}

}
