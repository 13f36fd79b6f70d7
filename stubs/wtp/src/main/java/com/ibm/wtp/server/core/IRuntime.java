// Stand-in for the J2EE tooling's server framework (com.ibm.wtp.server.core.IRuntime).
package com.ibm.wtp.server.core;

import com.ibm.wtp.server.core.model.IRuntimeDelegate;

import org.eclipse.core.runtime.IStatus;

/** A defined runtime: an id, a name, a type and string attributes, with the type's delegate. */
public interface IRuntime {
	String getId();

	String getName();

	IRuntimeType getRuntimeType();

	String getAttribute(String name, String defaultValue);

	boolean isWorkingCopy();

	IRuntimeDelegate getDelegate();

	/** A copy to change; its save changes this runtime. */
	IRuntimeWorkingCopy getWorkingCopy();

	/** The delegate's check of this runtime. */
	IStatus validate();

	void delete();
}
