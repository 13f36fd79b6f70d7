// Stand-in for the J2EE tooling's server framework: a project's server settings.
package com.ibm.wtp.server.core.internal;

import com.ibm.wtp.server.core.IRuntime;
import com.ibm.wtp.server.core.ServerCore;
import com.ibm.wtp.server.core.model.IRuntimeTargetHandler;

import java.util.Iterator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.QualifiedName;

/**
 * The runtime a project is built for (its runtime target), kept as the runtime's id in a persistent property of the
 * project. Setting it lets the old runtime type's target handlers undo their changes and the new one's make theirs.
 */
public class ProjectProperties {

	static final QualifiedName RUNTIME_TARGET = new QualifiedName(ServerCore.PLUGIN_ID, "runtimeTarget"); //$NON-NLS-1$

	private final IProject project;

	public ProjectProperties(IProject project) {
		this.project = project;
	}

	/** The runtime target, or null when there is none or it is no longer defined. */
	public IRuntime getRuntimeTarget() throws CoreException {
		String id = project.getPersistentProperty(RUNTIME_TARGET);
		return id == null ? null : ServerCore.getResourceManager().getRuntime(id);
	}

	public void setRuntimeTarget(IRuntime runtime, IProgressMonitor monitor) throws CoreException {
		IRuntime old = getRuntimeTarget();
		if (old != null)
			for (Iterator it = ServerCore.getRuntimeTargetHandlers(old.getRuntimeType()).iterator(); it.hasNext();)
				((IRuntimeTargetHandler) it.next()).removeRuntimeTarget(project, old, monitor);
		project.setPersistentProperty(RUNTIME_TARGET, runtime == null ? null : runtime.getId());
		if (runtime != null)
			for (Iterator it = ServerCore.getRuntimeTargetHandlers(runtime.getRuntimeType()).iterator(); it.hasNext();)
				((IRuntimeTargetHandler) it.next()).setRuntimeTarget(project, runtime, monitor);
	}
}
