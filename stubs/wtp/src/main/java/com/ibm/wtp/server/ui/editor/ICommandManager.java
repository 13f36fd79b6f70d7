// Stand-in for the J2EE tooling's server UI: the server editor's command manager.
package com.ibm.wtp.server.ui.editor;

import com.ibm.wtp.server.ui.internal.command.ServerCommand;

public interface ICommandManager {
	/** Runs the command; a command that made its change leaves the editor dirty. */
	void executeCommand(ServerCommand command);
}
