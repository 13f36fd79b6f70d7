/*
 * Enables the group for a project when it has no runtime target or its target passes isWCTRuntime;
 * a null project or any exception while reading the target gives false.
 */
package com.ibm.pvc.tools.txn.edit.group;

import com.ibm.wtp.common.group.IGroupInitializer;
import com.ibm.wtp.server.core.IRuntime;
import com.ibm.wtp.server.core.ServerCore;

import org.eclipse.core.resources.IProject;

public class WCTGroupInitializer implements IGroupInitializer {

	public boolean isGroupEnabled(IProject project) {
		boolean result = false;
		
		if (project == null) {
			return result;
		}
		
		try {
			IRuntime targetRT = ServerCore.getProjectProperties(project).getRuntimeTarget();
			
			// A project with no runtime target counts as enabled rather than disabled.
			if (targetRT == null) {
				result = true;
			} else {
				result = ExtensionServicesRuntimeUtil.isWCTRuntime(targetRT);
			}

			
		} catch (Exception e) {
			// do nothing - result should be false
		}
	
		return result;
	}

}
