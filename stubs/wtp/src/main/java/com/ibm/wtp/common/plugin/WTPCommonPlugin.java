// Stand-in for the J2EE tooling's common plug-in (com.ibm.wtp.common.plugin.WTPCommonPlugin).
package com.ibm.wtp.common.plugin;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class WTPCommonPlugin {

	public static final String PLUGIN_ID = "com.ibm.wtp.common"; //$NON-NLS-1$

	public static IStatus createErrorStatus(String message) {
		return new Status(IStatus.ERROR, PLUGIN_ID, 0, message, null);
	}
}
