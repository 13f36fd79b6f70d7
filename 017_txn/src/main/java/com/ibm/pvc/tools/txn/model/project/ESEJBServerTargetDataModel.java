/*
 * Server target data model for embedded EJB projects. validateServerTarget returns an error status
 * from the J2EE message ServerTargetDataModel_UI_8 when no runtime target is set, and OK
 * otherwise.
 */
package com.ibm.pvc.tools.txn.model.project;

import com.ibm.etools.j2ee.nls.J2EECreationResourceHandler;
import com.ibm.etools.j2ee.plugin.J2EEPlugin;
import com.ibm.etools.j2ee.servertarget.ServerTargetDataModel;
import com.ibm.wtp.common.operation.WTPOperationDataModel;

import org.eclipse.core.runtime.IStatus;

public class ESEJBServerTargetDataModel extends ServerTargetDataModel{

	private IStatus validateServerTarget() {
		if ( getRuntimeTarget() == null ) {
			return J2EEPlugin.newErrorStatus(J2EECreationResourceHandler.getString("ServerTargetDataModel_UI_8"), null); //$NON-NLS-1$
		}
		return WTPOperationDataModel.OK_STATUS;
	}

}
