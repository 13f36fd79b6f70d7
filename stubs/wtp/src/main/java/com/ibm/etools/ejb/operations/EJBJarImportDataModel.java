// Stand-in for the J2EE tooling's EJB jar import model (com.ibm.etools.ejb.operations.EJBJarImportDataModel).
package com.ibm.etools.ejb.operations;

import com.ibm.etools.application.operations.J2EEModuleImportDataModel;
import com.ibm.etools.application.operations.J2EEProjectCreationDataModel;
import com.ibm.wtp.common.operation.WTPOperation;

/** An EJB jar to import as a new EJB project; the import wizards here supply their own operation. */
public class EJBJarImportDataModel extends J2EEModuleImportDataModel {

	protected J2EEProjectCreationDataModel createJ2EEProjectCreationDataModel() {
		return new EJBProjectCreationDataModel();
	}

	public WTPOperation getDefaultOperation() {
		return null;
	}
}
