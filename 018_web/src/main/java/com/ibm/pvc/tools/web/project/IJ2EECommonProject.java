/*
 * Extends the common project contract with runtime hooks: supplying base classpath entries for an
 * ExtensionServicesRuntime, and reacting when that runtime is set or unset as the project's
 * target.
 */
package com.ibm.pvc.tools.web.project;

import com.ibm.pvc.tools.bde.project.ICommonProject;
import com.ibm.pvc.tools.web.server.core.ExtensionServicesRuntime;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IClasspathEntry;

public interface IJ2EECommonProject extends ICommonProject {
	public IClasspathEntry[] getBaseProjectClasspathEntries(ExtensionServicesRuntime runtime) throws CoreException;
	public void doSetRuntimeTarget(ExtensionServicesRuntime runtime);
	public void doUnSetRuntimeTarget(ExtensionServicesRuntime runtime);

}
