// Stand-in for the J2EE tooling's server framework (com.ibm.wtp.server.core.IRuntimeWorkingCopy).
package com.ibm.wtp.server.core;

import com.ibm.wtp.server.core.model.IRuntimeWorkingCopyDelegate;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IRuntimeWorkingCopy extends IRuntime {
	void setName(String name);

	void setAttribute(String name, String value);

	IRuntimeWorkingCopyDelegate getWorkingCopyDelegate();

	/** The runtime this copy changes, or null for a new one. */
	IRuntime getOriginal();

	/** Keeps the changes: in the original, or as a new runtime. */
	IRuntime save(IProgressMonitor monitor) throws CoreException;
}
