// Stand-in for the J2EE tooling's server framework (com.ibm.wtp.server.core.IRuntimeType).
package com.ibm.wtp.server.core;

/** A kind of runtime, declared in the extension point com.ibm.wtp.server.core.runtimeTypes. */
public interface IRuntimeType {
	String getId();

	String getName();

	/** A new runtime of this type, not yet saved; its delegate has set its defaults. */
	IRuntimeWorkingCopy createRuntime(String id);
}
