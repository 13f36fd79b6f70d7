// Stand-in for the J2EE tooling's server UI (com.ibm.wtp.server.ui.editor.ServerResourceEditorSection).
package com.ibm.wtp.server.ui.editor;

import com.ibm.wtp.server.core.IServerWorkingCopy;

import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;

/** A section of the server editor's overview page, on the editor's server working copy. */
public abstract class ServerResourceEditorSection implements IServerEditorSection {

	protected IServerWorkingCopy server;
	protected ICommandManager commandManager;

	public void init(IEditorSite site, IEditorInput input) {
		if (input instanceof ServerEditorInput) {
			server = ((ServerEditorInput) input).getServer();
			commandManager = ((ServerEditorInput) input).getCommandManager();
		}
	}

	public void dispose() {
	}
}
