package com.ibm.pvc.tools.bde.project;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * An interface to common EO project operations.
 * 
 */
 
public interface ICommonProject {

/**
 * Set the project.
 * 
 * @param project the IProject representing the extension operations project.
 */
void setProject (IProject project);


/**
 * Answer the project.
 *
 *	@return org.eclipse.core.resources.IProject
 */
IProject getProject ();



/**
 * Run extra steps that need to take place before 
 * the project is built.
 */
public IStatus doRunPreprocessing(IProgressMonitor progressMonitor);


/**
 * Returns the bundle file that corresponds to this 
 * common project.
 */
public IFile getBundle(IBuildPolicy buildPolicy, IProgressMonitor progressMonitor) throws CoreException;

}
