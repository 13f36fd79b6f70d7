// Stand-in for the J2EE tooling's server framework (com.ibm.wtp.server.core.IServerWorkingCopy).
package com.ibm.wtp.server.core;

import com.ibm.wtp.server.core.model.IModule;
import com.ibm.wtp.server.core.model.IServerWorkingCopyDelegate;

import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IServerWorkingCopy extends IServer {
	void setName(String name);

	void setAttribute(String name, String value);

	void setAttribute(String name, List value);

	IServerWorkingCopyDelegate getWorkingCopyDelegate();

	/** The server this copy changes, or null for a new one. */
	IServer getOriginal();

	/** Adds and removes modules once the delegate agrees (canModifyModules). */
	void modifyModules(IModule[] add, IModule[] remove) throws CoreException;

	/** Keeps the changes: in the original, or as a new server. */
	IServer save(IProgressMonitor monitor) throws CoreException;
}
