// Stand-in for the J2EE tooling's server framework (com.ibm.wtp.server.core.model.IRuntimeDelegate).
package com.ibm.wtp.server.core.model;

import com.ibm.wtp.server.core.IRuntime;

import org.eclipse.core.runtime.IStatus;

/** A runtime type's own code (the class of the runtimeTypes extension), one per runtime. */
public interface IRuntimeDelegate {
	void initialize(IRuntime runtime);

	IStatus validate();

	void dispose();
}
