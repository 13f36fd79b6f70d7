// Stand-in for the J2EE tooling's server framework (com.ibm.wtp.server.core.util.ProjectModule).
package com.ibm.wtp.server.core.util;

import com.ibm.wtp.server.core.model.IProjectModule;

import org.eclipse.core.resources.IProject;

/** A module that is a workspace project; its id and name are the project's name. */
public abstract class ProjectModule implements IProjectModule {

	protected IProject project;

	protected ProjectModule(IProject project) {
		this.project = project;
	}

	public IProject getProject() {
		return project;
	}

	public String getId() {
		return project.getName();
	}

	public String getName() {
		return project.getName();
	}

	public boolean equals(Object other) {
		return other != null && other.getClass() == getClass() && ((ProjectModule) other).project.equals(project);
	}

	public int hashCode() {
		return project.hashCode();
	}

	public String toString() {
		return getName();
	}
}
