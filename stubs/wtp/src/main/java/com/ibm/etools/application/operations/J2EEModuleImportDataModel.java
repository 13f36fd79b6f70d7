// Stand-in for the J2EE tooling's module import model (com.ibm.etools.application.operations.J2EEModuleImportDataModel).
package com.ibm.etools.application.operations;

import com.ibm.wtp.common.operation.WTPOperationDataModel;

/**
 * An archive to import as a new module project: the history of chosen files, and the new project (a nested
 * J2EEModuleCreationDataModel).
 */
public abstract class J2EEModuleImportDataModel extends WTPOperationDataModel {

	public static final String FILE_SELECTION_HISTORY = "J2EEImportDataModel.FILE_SELECTION_HISTORY"; //$NON-NLS-1$
	public static final String NESTED_MODEL_J2EE_PROJECT_CREATION = "J2EEImportDataModel.NESTED_MODEL_J2EE_PROJECT_CREATION"; //$NON-NLS-1$

	protected J2EEProjectCreationDataModel j2eeProjectCreationDataModel;

	protected void initValidBaseProperties() {
		super.initValidBaseProperties();
		addValidBaseProperty(FILE_SELECTION_HISTORY);
	}

	protected void initNestedModels() {
		super.initNestedModels();
		j2eeProjectCreationDataModel = createJ2EEProjectCreationDataModel();
		addNestedModel(NESTED_MODEL_J2EE_PROJECT_CREATION, j2eeProjectCreationDataModel);
	}

	protected abstract J2EEProjectCreationDataModel createJ2EEProjectCreationDataModel();

	public J2EEModuleCreationDataModel getJ2EEModuleCreationDataModel() {
		return (J2EEModuleCreationDataModel) j2eeProjectCreationDataModel;
	}
}
