// Stand-in for the J2EE tooling's project creation operation (com.ibm.wtp.common.operation.ProjectCreationOperation).
package com.ibm.wtp.common.operation;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/** Creates and opens the project that a ProjectCreationDataModel describes. */
public class ProjectCreationOperation extends WTPOperation {

	public ProjectCreationOperation(ProjectCreationDataModel model) {
		super(model);
	}

	protected void execute(IProgressMonitor monitor) throws CoreException {
		ProjectCreationDataModel model = (ProjectCreationDataModel) operationDataModel;
		IProject project = model.getProject();
		if (!project.exists()) {
			IProjectDescription description = project.getWorkspace().newProjectDescription(project.getName());
			description.setLocation(model.getProjectLocation());
			project.create(description, monitor);
		}
		if (!project.isOpen())
			project.open(monitor);
	}
}
