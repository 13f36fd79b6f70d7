// Stand-in for the J2EE tooling's server framework (com.ibm.wtp.server.core.IServer).
package com.ibm.wtp.server.core;

import com.ibm.wtp.server.core.model.IModule;
import com.ibm.wtp.server.core.model.IServerDelegate;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;

/** A defined server: its state, its type's delegate, its modules; it starts through its launch configuration. */
public interface IServer extends IServerState {
	String getId();

	String getName();

	IServerType getServerType();

	IServerDelegate getDelegate();

	/** A copy to change; its save changes this server. */
	IServerWorkingCopy getWorkingCopy();

	boolean isWorkingCopy();

	/** The delegate's modules. */
	IModule[] getModules();

	/** Launches the server's launch configuration in the mode ("run" or "debug"). */
	ILaunch start(String mode, IProgressMonitor monitor) throws CoreException;

	/** Asks the delegate to stop the server. */
	void stop();

	void delete();
}
