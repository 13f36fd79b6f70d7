/*
 * Builds the wizard page for naming a runtime and choosing its platform profile, and decides when
 * that page is complete. createComposite builds a PlatformProfileComposite over a list of the
 * registry's platform profiles. enter then hands the task model's "runtime" working copy to the
 * composite, which writes the user's edits into it. isComplete is true only when that working copy
 * validates OK.
 */
package com.ibm.pvc.tools.web.ui.server;

import com.ibm.pvc.tools.bde.platform.PlatformProfileRegistry;
import com.ibm.pvc.tools.web.WebPlugin;
import com.ibm.wtp.server.core.IRuntimeWorkingCopy;
import com.ibm.wtp.server.ui.wizard.IWizardHandle;
import com.ibm.wtp.server.ui.wizard.WizardFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.help.WorkbenchHelp;

public class ExtensionServicesRuntimeWizardFragment extends WizardFragment {
	
    PlatformProfileComposite composite;
    
    public boolean hasComposite() {
        return true;
    }
    
    public boolean isComplete() {
        // The wizard task model holds the runtime working copy under the key "runtime"; with no
        // working copy the page cannot finish.
        IRuntimeWorkingCopy wc = (IRuntimeWorkingCopy) getTaskModel().getObject("runtime");
        if (wc == null)
            return false;
        
        IStatus status = wc.validate();
        // A null status counts as incomplete, the same as any status that is not OK.
        if (status != null && status.isOK())
            return true;
        return false;
    }

    public Composite createComposite(Composite parent, IWizardHandle handle) {
        handle.setTitle(UIServerMessages.getString("ExtensionServicesRuntimeWizardFragment.runtimeName")); //$NON-NLS-1$
        handle.setDescription(UIServerMessages.getString("ExtensionServicesRuntimeWizardFragment.specifyPlatformProfile")); //$NON-NLS-1$
        handle.setImageDescriptor(WebPlugin.getImageDescriptor("wizban/server_wiz.gif"));
         
        //initialize the list of platform profiles
        List platformProfiles = new ArrayList(Arrays.asList(PlatformProfileRegistry.getInstance().getPlatformProfiles()));
        composite = new PlatformProfileComposite(parent, handle, platformProfiles);
        
        WorkbenchHelp.setHelp(parent, "com.ibm.pvc.tools.web.doc.Server_Runtime_Edit_Page_Context");
        return composite;
    }

    public void enter() {
        // Until createComposite has built the composite, enter does nothing, so the runtime
        // reaches the composite only once the page exists.
        if (composite != null) {
            IRuntimeWorkingCopy wc = (IRuntimeWorkingCopy) getTaskModel().getObject("runtime");
            composite.setRuntime(wc);
        }
    }
}
