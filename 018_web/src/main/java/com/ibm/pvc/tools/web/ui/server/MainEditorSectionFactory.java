/*
 * Lets the server editor add the main section only for servers whose delegate is a PvcServer; each
 * createSection call returns a new MainEditorSection.
 */
package com.ibm.pvc.tools.web.ui.server;

import com.ibm.pvc.tools.web.server.core.PvcServer;
import com.ibm.wtp.server.core.IServer;
import com.ibm.wtp.server.core.IServerConfiguration;
import com.ibm.wtp.server.ui.editor.IServerEditorPageSectionFactoryDelegate;
import com.ibm.wtp.server.ui.editor.IServerEditorSection;

public class MainEditorSectionFactory implements IServerEditorPageSectionFactoryDelegate {
    public MainEditorSectionFactory() {
        super();
    }

    /**
     * @see IServerEditorPageSectionFactoryDelegate#shouldCreateSection(IServer, IServerConfiguration)
     */
    public boolean shouldCreateSection(IServer server, IServerConfiguration serverConfiguration)  {
        // A null server gives false. The server configuration argument is never consulted.
        if (server != null && server.getDelegate() instanceof PvcServer)
            return true;
        return false;
    }
    
    public IServerEditorSection createSection() {
        return new MainEditorSection();
    }
}
