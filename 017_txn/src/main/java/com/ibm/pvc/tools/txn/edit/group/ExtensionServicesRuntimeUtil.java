package com.ibm.pvc.tools.txn.edit.group;

import com.ibm.wtp.server.core.IRuntime;

public class ExtensionServicesRuntimeUtil {

	/**
	 * Determines whether the selected server runtime is a WCT server 
	 * runtime.
	 */
	public static boolean isWCTRuntime(IRuntime runtime) {
		boolean result = false;

		// Prefix match: any runtime type id starting with this string counts; a null runtime or
		// type gives false.
		if (runtime != null &&
			runtime.getRuntimeType()!= null &&
			runtime.getRuntimeType().getId().startsWith("com.ibm.pvc.tools.web.server.wctme.runtime")) {  //$NON-NLS-1$
			result = true;
		}

		return result;
	}

}
