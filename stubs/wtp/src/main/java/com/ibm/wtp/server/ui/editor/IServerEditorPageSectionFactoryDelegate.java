// Stand-in for the J2EE tooling's server UI (com.ibm.wtp.server.ui.editor.IServerEditorPageSectionFactoryDelegate).
package com.ibm.wtp.server.ui.editor;

import com.ibm.wtp.server.core.IServer;
import com.ibm.wtp.server.core.IServerConfiguration;

/** The class of a com.ibm.wtp.server.ui.editorPageSections extension. */
public interface IServerEditorPageSectionFactoryDelegate {
	boolean shouldCreateSection(IServer server, IServerConfiguration configuration);

	IServerEditorSection createSection();
}
