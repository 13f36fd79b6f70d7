package com.ibm.pvc.tools.web.ui.server;

import com.ibm.pvc.tools.bde.ui.platform.ProfileChangeEvent;
import com.ibm.pvc.tools.web.WebPlugin;
import com.ibm.pvc.tools.web.server.core.PvcServerWorkingCopy;
import com.ibm.wtp.server.ui.editor.ServerResourceEditorSection;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.internal.ui.launchConfigurations.LaunchGroupExtension;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;

/**
 * Server configuration editor main section.
 */
public class MainEditorSection extends ServerResourceEditorSection {
    /**
     * Delegate of the server working copy. It is set in init only when a server exists, and
     * showAdvancedEditDialog relies on it.
     */
    protected PvcServerWorkingCopy pvcServer;

    public static final String LAUNCH_GROUP_ID = "com.ibm.pvc.tools.web.server.launchGroup";

    public MainEditorSection() {
        super();
    }

    /**
     * @see IEditorPart
     */
    public void init(IEditorSite site, IEditorInput input) {
        super.init(site, input);
        if (server != null)
            pvcServer = (PvcServerWorkingCopy) server.getWorkingCopyDelegate();
    }

    /**
     * This section holds no resources, so there is nothing to release.
     */
    public void dispose() {
        // Nothing to do
    }

    /**
     * The section's only control is the Advanced button. widgetSelected cannot throw a checked
     * exception, so a CoreException from building the dialog is shown in an error dialog and
     * printed instead of propagated.
     */
    public void createSection(Composite parent) {

        //create a button labeled Advanced, and on a click call showAdvancedEditDialog
        Button button = new Button(parent, SWT.PUSH);
        button.setText(UIServerMessages.getString("MainEditorSection.Advanced"));
        button.addSelectionListener(new SelectionListener() {

            public void widgetDefaultSelected(SelectionEvent e) {
                //do nothing, don't need this method
            }

            public void widgetSelected(SelectionEvent e) {
                try {
                    showAdvancedEditDialog(parent);
                } catch (CoreException e1) {
                    e1.printStackTrace();
                    ErrorDialog.openError(parent.getShell(), null, null, e1.getStatus());
                }
            }

        });
    }

    /**
     * The order matters: copy the server's projects into a launch working copy, save it, and let
     * the dialog edit the saved configuration. Only on OK are the values read back into the server
     * and profile listeners notified. On cancel the server is untouched, but the saved
     * configuration still holds the copied projects.
     */
    protected void showAdvancedEditDialog(Composite parent) throws CoreException {
        ILaunchConfiguration launchConfig = server.getLaunchConfiguration(true);

        // the launch group the dialog shows (its label, banner and image paths, and "run" mode),
        // declared in this plug-in's plugin.xml
        IConfigurationElement config = null;
        IConfigurationElement[] groups = Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.debug.ui.launchGroups");
        for (int i = 0; i < groups.length; i++)
            if (LAUNCH_GROUP_ID.equals(groups[i].getAttribute("id")))
                config = groups[i];

        // then create a group launch extension that is needed for the launch dialog    
        LaunchGroupExtension extension = new LaunchGroupExtension(config) {
            // Image attributes hold paths relative to this plug-in, so they are resolved through
            // WebPlugin.
            protected ImageDescriptor createImageDescriptor(String attribute) {
                return WebPlugin.getImageDescriptor(getConfigurationElement().getAttribute(attribute));
            }
        };

        // make a modifiable copy of this launch configuration
        // fill it with all of the properties from the server
        // and save it out so that we can pass it to the dialog
        ILaunchConfigurationWorkingCopy workingCopy = launchConfig.getWorkingCopy();
        pvcServer.setLaunchProjectsFromServer(workingCopy);
        // doSave returns the persisted configuration. The dialog and the read-back after OK both
        // use that same object, not the working copy.
        ILaunchConfiguration savedLaunchConfig = workingCopy.doSave();

        // now that we have everything we need, create a dialog to edit the values, and open it
        Dialog dialog = new ServerEditorLaunchConfigurationDialog(parent.getShell(), savedLaunchConfig, extension);
        if (dialog.open() == Dialog.OK) {
            // when we're done, and the ok button was pressed, get all of the properties out of the launch configuration
            // and set them in our server
            pvcServer.setServerProjectsFromLaunch(savedLaunchConfig);
            // This section is the event source. Listeners registered on the server, such as
            // ProfileEditorPage's, refresh their selection from it.
            pvcServer.fireProfileChangeEvent(new ProfileChangeEvent(this));
        }
    }


}
