// Stand-in for the J2EE tooling's server UI (com.ibm.wtp.server.ui.internal.command.ServerCommand).
package com.ibm.wtp.server.ui.internal.command;

import com.ibm.wtp.server.core.IServerWorkingCopy;

/** A change made in the server editor, run through its command manager. */
public abstract class ServerCommand {

	protected IServerWorkingCopy server;

	public ServerCommand(IServerWorkingCopy server) {
		this.server = server;
	}

	/** Makes the change; returns whether it was made. */
	public abstract boolean execute();

	public boolean canUndo() {
		return false;
	}

	public void undo() {
	}
}
