// Stand-in for the J2EE tooling's server framework (com.ibm.wtp.server.core.model.IServerDelegate).
package com.ibm.wtp.server.core.model;

import com.ibm.wtp.server.core.IServerState;

import org.eclipse.core.runtime.IStatus;

/** A server type's own code (the class of the serverTypes extension), one per server. */
public interface IServerDelegate {
	void initialize(IServerState serverState);

	void dispose();

	IModule[] getModules();

	IStatus canModifyModules(IModule[] add, IModule[] remove);
}
