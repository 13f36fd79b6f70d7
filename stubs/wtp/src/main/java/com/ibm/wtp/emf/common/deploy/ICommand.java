// Stand-in for the J2EE tooling's deploy framework (com.ibm.wtp.emf.common.deploy.ICommand).
package com.ibm.wtp.emf.common.deploy;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.CoreException;

/** A deploy step run on a project's resource (extension point com.ibm.wtp.j2ee.deployCommands). */
public interface ICommand {
	void init(Object[] args);

	boolean execute(IResource resource, IResourceDelta delta, ICommandContext context) throws CoreException;
}
