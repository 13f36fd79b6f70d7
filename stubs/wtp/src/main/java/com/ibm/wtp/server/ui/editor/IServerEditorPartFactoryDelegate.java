// Stand-in for the J2EE tooling's server UI (com.ibm.wtp.server.ui.editor.IServerEditorPartFactoryDelegate).
package com.ibm.wtp.server.ui.editor;

import com.ibm.wtp.server.core.IServer;
import com.ibm.wtp.server.core.IServerConfiguration;

import org.eclipse.ui.IEditorPart;

/** The class of a com.ibm.wtp.server.ui.editorPages extension. */
public interface IServerEditorPartFactoryDelegate {
	boolean shouldCreatePage(IServer server, IServerConfiguration configuration);

	IEditorPart createPage();
}
