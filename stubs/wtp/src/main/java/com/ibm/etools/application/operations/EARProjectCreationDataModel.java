// Stand-in for the J2EE tooling's enterprise application creation model (com.ibm.etools.application.operations).
package com.ibm.etools.application.operations;

import com.ibm.etools.j2ee.servertarget.ServerTargetDataModel;
import com.ibm.wtp.common.operation.WTPOperation;
import com.ibm.wtp.common.operation.WTPOperationDataModel;

/**
 * The enterprise application a new module would be added to, with its own server target. No enterprise application
 * project is made here (J2EEModuleCreationDataModel.EAR_CREATE stays false), so it runs no operation.
 */
public class EARProjectCreationDataModel extends WTPOperationDataModel {

	protected void initNestedModels() {
		super.initNestedModels();
		addNestedModel("J2EEProjectCreationDataModel.NESTED_MODEL_SERVER_TARGET", new ServerTargetDataModel()); //$NON-NLS-1$
	}

	public WTPOperation getDefaultOperation() {
		return null;
	}
}
