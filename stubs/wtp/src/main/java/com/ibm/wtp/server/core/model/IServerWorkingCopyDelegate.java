// Stand-in for the J2EE tooling's server framework (com.ibm.wtp.server.core.model.IServerWorkingCopyDelegate).
package com.ibm.wtp.server.core.model;

import com.ibm.wtp.server.core.IServerWorkingCopy;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/** A server type's code for a server being changed (the workingCopyClass of the serverTypes extension). */
public interface IServerWorkingCopyDelegate extends IServerDelegate {
	byte PRE_SAVE = 0;
	byte POST_SAVE = 1;

	void initialize(IServerWorkingCopy workingCopy);

	/** Called once on a new server. */
	void setDefaults();

	void modifyModules(IModule[] add, IModule[] remove) throws CoreException;

	void handleSave(byte id, IProgressMonitor monitor) throws CoreException;
}
