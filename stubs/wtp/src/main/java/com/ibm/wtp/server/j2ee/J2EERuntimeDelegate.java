// Stand-in for the J2EE tooling's server framework: the runtime type of a J2EE application server.
package com.ibm.wtp.server.j2ee;

import com.ibm.wtp.server.core.IRuntime;
import com.ibm.wtp.server.core.IRuntimeWorkingCopy;
import com.ibm.wtp.server.core.model.IRuntimeWorkingCopyDelegate;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * The code of runtime type com.ibm.wtp.server.j2ee.runtime ("J2EE Runtime"), a runtime that projects can target
 * besides those the tools plug in. It holds nothing beyond the name and attributes of the runtime itself.
 */
public class J2EERuntimeDelegate implements IRuntimeWorkingCopyDelegate {

	public void initialize(IRuntime runtime) {
	}

	public void initialize(IRuntimeWorkingCopy workingCopy) {
	}

	public IStatus validate() {
		return Status.OK_STATUS;
	}

	public void setDefaults() {
	}

	public void handleSave(byte id, IProgressMonitor monitor) {
	}

	public void dispose() {
	}
}
