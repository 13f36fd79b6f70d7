// Stand-in for the J2EE tooling's J2EE project creation model (com.ibm.etools.application.operations.J2EEProjectCreationDataModel).
package com.ibm.etools.application.operations;

import com.ibm.wtp.common.operation.ProjectCreationDataModel;
import com.ibm.wtp.common.operation.WTPOperationDataModel;

import org.eclipse.core.resources.IProject;

/**
 * A new J2EE project: the project itself (a nested ProjectCreationDataModel) and whether its default files are
 * written. EditModelOperationDataModel.PROJECT_NAME is another name of the project's name.
 */
public abstract class J2EEProjectCreationDataModel extends WTPOperationDataModel {

	public static final String NESTED_MODEL_PROJECT_CREATION = "J2EEProjectCreationDataModel.NESTED_MODEL_PROJECT_CREATION"; //$NON-NLS-1$
	public static final String CREATE_DEFAULT_FILES = "J2EEProjectCreationDataModel.CREATE_DEFAULT_FILES"; //$NON-NLS-1$
	public static final String EDIT_MODEL_PROJECT_NAME = "EditModelOperationDataModel.PROJECT_NAME"; //$NON-NLS-1$

	protected void initValidBaseProperties() {
		super.initValidBaseProperties();
		addValidBaseProperty(CREATE_DEFAULT_FILES);
		addValidBaseProperty(EDIT_MODEL_PROJECT_NAME);
	}

	protected void initNestedModels() {
		super.initNestedModels();
		addNestedModel(NESTED_MODEL_PROJECT_CREATION, new ProjectCreationDataModel());
	}

	public ProjectCreationDataModel getProjectDataModel() {
		return (ProjectCreationDataModel) getNestedModel(NESTED_MODEL_PROJECT_CREATION);
	}

	protected boolean doSetProperty(String propertyName, Object value) {
		if (EDIT_MODEL_PROJECT_NAME.equals(propertyName)) {
			getProjectDataModel().setProperty(ProjectCreationDataModel.PROJECT_NAME, value);
			return false;
		}
		return super.doSetProperty(propertyName, value);
	}

	protected Object getDefaultProperty(String propertyName) {
		if (EDIT_MODEL_PROJECT_NAME.equals(propertyName))
			return getProjectDataModel().getProperty(ProjectCreationDataModel.PROJECT_NAME);
		if (CREATE_DEFAULT_FILES.equals(propertyName))
			return Boolean.TRUE;
		return super.getDefaultProperty(propertyName);
	}

	public IProject getTargetProject() {
		return getProjectDataModel().getProject();
	}
}
