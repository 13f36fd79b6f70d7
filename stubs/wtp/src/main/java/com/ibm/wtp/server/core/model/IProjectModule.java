// Stand-in for the J2EE tooling's server framework (com.ibm.wtp.server.core.model.IProjectModule).
package com.ibm.wtp.server.core.model;

import org.eclipse.core.resources.IProject;

public interface IProjectModule extends IModule {
	IProject getProject();
}
