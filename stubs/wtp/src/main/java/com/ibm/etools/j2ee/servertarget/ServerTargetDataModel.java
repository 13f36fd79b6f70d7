// Stand-in for the J2EE tooling's server target model (com.ibm.etools.j2ee.servertarget.ServerTargetDataModel).
package com.ibm.etools.j2ee.servertarget;

import com.ibm.etools.j2ee.plugin.J2EEPlugin;
import com.ibm.wtp.common.operation.WTPOperation;
import com.ibm.wtp.common.operation.WTPOperationDataModel;
import com.ibm.wtp.server.core.IRuntime;
import com.ibm.wtp.server.core.ServerCore;

import org.eclipse.core.runtime.IStatus;

/** The runtime a new project is to target, by its id; none chosen is allowed, an id of no defined runtime is not. */
public class ServerTargetDataModel extends WTPOperationDataModel {

	public static final String RUNTIME_TARGET_ID = "ServerTargetDataModel.RUNTIME_TARGET_ID"; //$NON-NLS-1$

	protected void initValidBaseProperties() {
		super.initValidBaseProperties();
		addValidBaseProperty(RUNTIME_TARGET_ID);
	}

	/** The chosen runtime, or null when none is chosen or it is not defined. */
	public IRuntime getRuntimeTarget() {
		String id = (String) getProperty(RUNTIME_TARGET_ID);
		return id == null ? null : ServerCore.getResourceManager().getRuntime(id);
	}

	protected IStatus doValidateProperty(String propertyName) {
		if (RUNTIME_TARGET_ID.equals(propertyName) && getProperty(RUNTIME_TARGET_ID) != null && getRuntimeTarget() == null)
			return J2EEPlugin.newErrorStatus("Runtime " + getProperty(RUNTIME_TARGET_ID) + " is not defined", null); //$NON-NLS-1$ //$NON-NLS-2$
		return super.doValidateProperty(propertyName);
	}

	/** The project creation applies the target; this model runs nothing of its own. */
	public WTPOperation getDefaultOperation() {
		return null;
	}
}
