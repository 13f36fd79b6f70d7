// Stand-in for the J2EE tooling's project creation model (com.ibm.wtp.common.operation.ProjectCreationDataModel).
package com.ibm.wtp.common.operation;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/**
 * Name and location of a new workspace project. The location is the project's folder; the workspace folder, or the
 * default folder under it, means the default location.
 */
public class ProjectCreationDataModel extends WTPOperationDataModel {

	public static final String PROJECT_NAME = "ProjectCreationDataModel.PROJECT_NAME"; //$NON-NLS-1$
	public static final String PROJECT_LOCATION = "ProjectCreationDataModel.PROJECT_LOCATION"; //$NON-NLS-1$

	protected void initValidBaseProperties() {
		super.initValidBaseProperties();
		addValidBaseProperty(PROJECT_NAME);
		addValidBaseProperty(PROJECT_LOCATION);
	}

	protected Object getDefaultProperty(String propertyName) {
		if (PROJECT_LOCATION.equals(propertyName))
			return Platform.getLocation().toOSString();
		return super.getDefaultProperty(propertyName);
	}

	protected IStatus doValidateProperty(String propertyName) {
		if (PROJECT_NAME.equals(propertyName)) {
			String name = getStringProperty(PROJECT_NAME);
			IStatus status = ResourcesPlugin.getWorkspace().validateName(name, IResource.PROJECT);
			if (!status.isOK())
				return status;
			if (getProject().exists())
				return new Status(IStatus.ERROR, "com.ibm.wtp.common", 0, "Project " + name + " already exists", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return super.doValidateProperty(propertyName);
	}

	public IProject getProject() {
		return ResourcesPlugin.getWorkspace().getRoot().getProject(getStringProperty(PROJECT_NAME));
	}

	/** The project's folder when it is not the default one, else null. */
	public Path getProjectLocation() {
		Path location = new Path(getStringProperty(PROJECT_LOCATION));
		Path root = new Path(Platform.getLocation().toOSString());
		if (location.equals(root) || location.equals(root.append(getStringProperty(PROJECT_NAME))))
			return null;
		return location;
	}

	public WTPOperation getDefaultOperation() {
		return new ProjectCreationOperation(this);
	}
}
