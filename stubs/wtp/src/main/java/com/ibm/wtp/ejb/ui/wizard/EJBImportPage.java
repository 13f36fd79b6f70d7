// Stand-in for the J2EE tooling's EJB jar import page (com.ibm.wtp.ejb.ui.wizard.EJBImportPage).
package com.ibm.wtp.ejb.ui.wizard;

import com.ibm.wtp.common.operation.WTPOperationDataModel;
import com.ibm.wtp.j2ee.ui.wizard.J2EEImportPage;

/** Chooses the EJB jar to import. */
public abstract class EJBImportPage extends J2EEImportPage {

	protected EJBImportPage(WTPOperationDataModel model, String pageName) {
		super(model, pageName);
	}
}
