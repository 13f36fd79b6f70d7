// Stand-in for the J2EE tooling's server UI (com.ibm.wtp.server.ui.editor.ServerResourceEditorPart).
package com.ibm.wtp.server.ui.editor;

import com.ibm.wtp.server.core.IServerWorkingCopy;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.EditorPart;

/** A page of the server editor: it edits the editor's server working copy through the command manager. */
public abstract class ServerResourceEditorPart extends EditorPart {

	protected IServerWorkingCopy server;
	protected ICommandManager commandManager;
	private FormToolkit toolkit;

	public void init(IEditorSite site, IEditorInput input) {
		setSite(site);
		setInput(input);
		if (input instanceof ServerEditorInput) {
			server = ((ServerEditorInput) input).getServer();
			commandManager = ((ServerEditorInput) input).getCommandManager();
		}
	}

	protected FormToolkit getFormToolkit(Display display) {
		if (toolkit == null)
			toolkit = new FormToolkit(display);
		return toolkit;
	}

	public void dispose() {
		if (toolkit != null)
			toolkit.dispose();
		super.dispose();
	}

	/** The server editor saves the working copy. */
	public void doSave(IProgressMonitor monitor) {
	}

	public void doSaveAs() {
	}

	public boolean isDirty() {
		return false;
	}

	public boolean isSaveAsAllowed() {
		return false;
	}
}
