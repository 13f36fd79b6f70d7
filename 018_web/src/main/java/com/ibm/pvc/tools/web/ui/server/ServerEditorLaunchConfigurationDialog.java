/*
 * The launch configuration properties dialog that MainEditorSection opens from its Advanced button
 * to edit the server's saved launch configuration. It changes only the title area text; getTabs
 * returns the superclass's tabs unchanged.
 */
package com.ibm.pvc.tools.web.ui.server;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.internal.ui.launchConfigurations.LaunchConfigurationPropertiesDialog;
import org.eclipse.debug.internal.ui.launchConfigurations.LaunchGroupExtension;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.swt.widgets.Shell;

public class ServerEditorLaunchConfigurationDialog extends LaunchConfigurationPropertiesDialog {
    PvcServerLaunchConfigurationTabGroup tabGroup = null;
    
    protected String getTitleAreaTitle() {
		// The title comes from the plug-in's message bundle, not from the launch group.
		return UIServerMessages.getString("ServerEditorLaunchConfigurationDialog.EditAdvancedTitle"); //$NON-NLS-1$
	}   
    
    public ServerEditorLaunchConfigurationDialog(Shell parentShell, ILaunchConfiguration config, LaunchGroupExtension group) {
        super (parentShell,config,group);
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.debug.ui.ILaunchConfigurationDialog#getTabs()
     */
    public ILaunchConfigurationTab[] getTabs() {
        return super.getTabs();
    }
}
