// Stand-in for the J2EE tooling's server framework (com.ibm.wtp.server.core.IServerType).
package com.ibm.wtp.server.core;

/** A kind of server, declared in the extension point com.ibm.wtp.server.core.serverTypes. */
public interface IServerType {
	String getId();

	String getName();

	/** The type of runtime the server runs on. */
	IRuntimeType getRuntimeType();

	/** The id of the launch configuration type that starts such servers. */
	String getLaunchConfigurationTypeId();

	/** A new server of this type on the runtime, not yet saved; its delegate has set its defaults. */
	IServerWorkingCopy createServer(String id, IRuntime runtime);
}
