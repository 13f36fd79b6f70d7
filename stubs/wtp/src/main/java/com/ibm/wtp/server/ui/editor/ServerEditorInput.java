// Stand-in for the J2EE tooling's server UI: the input of the server editor.
package com.ibm.wtp.server.ui.editor;

import com.ibm.wtp.server.core.IServer;
import com.ibm.wtp.server.core.IServerWorkingCopy;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/** A server to edit: the working copy its pages change, and the command manager they run changes through. */
public class ServerEditorInput implements IEditorInput {

	private final IServerWorkingCopy server;
	private ICommandManager commandManager;

	public ServerEditorInput(IServer server) {
		this.server = server.getWorkingCopy();
	}

	public IServerWorkingCopy getServer() {
		return server;
	}

	public ICommandManager getCommandManager() {
		return commandManager;
	}

	void setCommandManager(ICommandManager commandManager) {
		this.commandManager = commandManager;
	}

	public boolean exists() {
		return true;
	}

	public ImageDescriptor getImageDescriptor() {
		return ImageDescriptor.getMissingImageDescriptor();
	}

	public String getName() {
		return server.getName();
	}

	public IPersistableElement getPersistable() {
		return null;
	}

	public String getToolTipText() {
		return server.getName();
	}

	public Object getAdapter(Class adapter) {
		return null;
	}

	public boolean equals(Object other) {
		return other instanceof ServerEditorInput && ((ServerEditorInput) other).server.getId().equals(server.getId());
	}

	public int hashCode() {
		return server.getId().hashCode();
	}
}
