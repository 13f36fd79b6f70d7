// Stand-in for the J2EE tooling's server framework (com.ibm.wtp.server.core.IServerState).
package com.ibm.wtp.server.core;

import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;

/** What a server delegate sees of its server: attributes, runtime, run state and launch configuration. */
public interface IServerState {
	byte SERVER_UNKNOWN = 0;
	byte SERVER_STARTING = 1;
	byte SERVER_STARTED = 2;
	byte SERVER_STARTED_DEBUG = 3;
	byte SERVER_STOPPING = 5;
	byte SERVER_STOPPED = 6;

	IRuntime getRuntime();

	byte getServerState();

	void setServerState(byte state);

	/** Stops the server if it runs, then starts it in the mode. */
	void restart(String mode);

	String getAttribute(String name, String defaultValue);

	List getAttribute(String name, List defaultValue);

	/** The launch configuration of the server; with create, one is made (with the delegate's defaults) if none is. */
	ILaunchConfiguration getLaunchConfiguration(boolean create) throws CoreException;
}
