// Stand-in for the J2EE tooling's server framework (com.ibm.wtp.server.core.model.IRuntimeWorkingCopyDelegate).
package com.ibm.wtp.server.core.model;

import com.ibm.wtp.server.core.IRuntimeWorkingCopy;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/** A runtime type's code for a runtime being changed (the workingCopyClass of the runtimeTypes extension). */
public interface IRuntimeWorkingCopyDelegate extends IRuntimeDelegate {
	byte PRE_SAVE = 0;
	byte POST_SAVE = 1;

	void initialize(IRuntimeWorkingCopy workingCopy);

	/** Called once on a new runtime. */
	void setDefaults();

	void handleSave(byte id, IProgressMonitor monitor) throws CoreException;
}
