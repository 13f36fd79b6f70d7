/*
 * Lets the server editor add the profile page only for servers whose delegate is a PvcServer; each
 * createPage call returns a new ProfileEditorPage.
 */
package com.ibm.pvc.tools.web.ui.server;

import com.ibm.pvc.tools.web.server.core.PvcServer;
import com.ibm.wtp.server.core.IServer;
import com.ibm.wtp.server.core.IServerConfiguration;
import com.ibm.wtp.server.ui.editor.IServerEditorPartFactoryDelegate;

import org.eclipse.ui.IEditorPart;

/**
 * Factory class for creating a ProfileEditorPage.
 */
public class ProfileEditorPageFactory implements IServerEditorPartFactoryDelegate {
	public ProfileEditorPageFactory() {
		super();
	}

	/**
	 * @see IServerEditorPartFactoryDelegate#shouldCreatePage(IServer, IServerConfiguration)
	 */
	public boolean shouldCreatePage(IServer server, IServerConfiguration serverConfiguration)  {
		// A null server gives false. The server configuration is not checked.
		if (server != null && server.getDelegate() instanceof PvcServer)
			return true;
		return false;
	}
	
	public IEditorPart createPage() {
		return new ProfileEditorPage();
	}
}
