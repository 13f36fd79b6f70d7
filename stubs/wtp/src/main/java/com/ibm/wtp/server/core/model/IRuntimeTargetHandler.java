// Stand-in for the J2EE tooling's server framework (com.ibm.wtp.server.core.model.IRuntimeTargetHandler).
package com.ibm.wtp.server.core.model;

import com.ibm.wtp.server.core.IRuntime;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/** Prepares a project to be built for a runtime (the class of a runtimeTargetHandlers extension). */
public interface IRuntimeTargetHandler {
	String getId();

	void setRuntimeTarget(IProject project, IRuntime runtime, IProgressMonitor monitor) throws CoreException;

	void removeRuntimeTarget(IProject project, IRuntime runtime, IProgressMonitor monitor);
}
