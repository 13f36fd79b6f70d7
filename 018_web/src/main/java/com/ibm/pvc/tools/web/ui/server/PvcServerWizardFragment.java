/*
 * Builds the wizard page for choosing a new server's application profile. createComposite builds
 * the profile composite and listens for profile and check changes. Each change writes the
 * selection into the server working copy held in the task model under "server", then revalidates.
 * enter loads the server's profile into the composite, and exit writes the selection once more.
 * profileErrorStatus is shared between handleProfileChange and validate: a failed write overrides
 * the server's own status until a later write succeeds.
 */
package com.ibm.pvc.tools.web.ui.server;

import com.ibm.pvc.tools.bde.platform.ApplicationProfile;
import com.ibm.pvc.tools.bde.platform.PlatformProfileRegistry;
import com.ibm.pvc.tools.bde.ui.platform.ApplicationProfileComposite;
import com.ibm.pvc.tools.bde.ui.platform.ProfileChangeEvent;
import com.ibm.pvc.tools.bde.ui.platform.ProfileChangeListener;
import com.ibm.pvc.tools.web.WebPlugin;
import com.ibm.pvc.tools.web.server.core.PvcServerWorkingCopy;
import com.ibm.wtp.server.core.IServerWorkingCopy;
import com.ibm.wtp.server.ui.wizard.IWizardHandle;
import com.ibm.wtp.server.ui.wizard.WizardFragment;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.help.WorkbenchHelp;

/**
 * Wizard fragment that prompts the user for the application profile of a server.
 */
public class PvcServerWizardFragment extends WizardFragment {

    protected ApplicationProfileComposite applicationProfileComposite;
    
    /**
     * The handle is kept so that validate can post messages. Before createComposite runs it is
     * null, and validate then shows nothing.
     */
    protected IWizardHandle wizard;
    
    /**
     * Status of the last failed attempt to write the selected profile, or null if it succeeded.
     */
    private IStatus profileErrorStatus;
    
    public PvcServerWizardFragment() {
        
    }
    
    public boolean hasComposite() {
        return true;
    }
    
    public boolean isComplete() {
        PvcServerWorkingCopy server = getPvcServerFromModel();
        if (server == null)
            return false;
        
        IStatus status = server.validate();
        // A null status counts as incomplete.
        if (status == null)
            return false;
        
        // OK and WARNING complete the page; ERROR, or any other severity, does not.
        if (status.isOK() || status.getSeverity() == IStatus.WARNING)
            return true;
        return false;
    }

    public Composite createComposite(Composite parent, IWizardHandle handle) {
        wizard = handle;
        handle.setTitle(UIServerMessages.getString("PvcServerWizardFragment.serverName")); //$NON-NLS-1$
        handle.setDescription(UIServerMessages.getString("PvcServerWizardFragment.specirfyServerSettings")); //$NON-NLS-1$
        handle.setImageDescriptor(WebPlugin.getImageDescriptor("wizban/server_wiz.gif"));
         
        new ArrayList(Arrays.asList(PlatformProfileRegistry.getInstance().getPlatformProfiles()));
        applicationProfileComposite = new ApplicationProfileComposite(parent, parent.getStyle(), new String[0]);
        applicationProfileComposite.defaultInit();
        
        applicationProfileComposite.addProfileChangeListener(new ProfileChangeListener() {
        	public void processChange(ProfileChangeEvent event) {
        		handleProfileChange();
        	}			
        });
        
        applicationProfileComposite.addSelectionChangeListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				handleProfileChange();				
			}        	
        });
        
        IServerWorkingCopy serverHandle = (IServerWorkingCopy) getTaskModel().getObject("server");
        WorkbenchHelp.setHelp(parent, "com.ibm.pvc.tools.web.doc.Server_Edit_Profile_Page_Context");
        return applicationProfileComposite;
    }
    
	/**
	 * Writes the selected profile into the server, then revalidates. A CoreException (updating the
	 * launch configuration, after the server's attributes are set) is reported by validation.
	 */
	protected void handleProfileChange() {
		if (applicationProfileComposite != null) {
			// The server is read from the task model each time rather than cached.
			PvcServerWorkingCopy server = getPvcServerFromModel();
			
			try {
				server.setProfile(applicationProfileComposite.getApplicationProfile());
				// A successful write clears an earlier failure, so validate goes back to the
				// server's own status.
				profileErrorStatus = null;
			} catch (CoreException e) {
				profileErrorStatus = e.getStatus();
			}
		}
		
		validate();
	}

	public void enter() {
	    if (applicationProfileComposite != null) {
	    	PvcServerWorkingCopy server = getPvcServerFromModel();
	    	
	    	// The composite is refreshed from the server each time the page is entered, so it
	    	// shows what the server currently holds.
	    	applicationProfileComposite.setSelectedApplicationProfile(server.getProfile());
	        
	        validate();
	    }
	}
	
	public void exit() {
        
        // exit writes the current selection into the server even if no change event fired, then
        // revalidates.
        handleProfileChange();
    }
	
	private PvcServerWorkingCopy getPvcServerFromModel() {
		IServerWorkingCopy server = (IServerWorkingCopy) getTaskModel().getObject("server");
		// This assumes the "server" object is an IServerWorkingCopy whose delegate is a
		// PvcServerWorkingCopy; the casts fail otherwise.
		return (PvcServerWorkingCopy) server.getWorkingCopyDelegate();
	}
    /**
     * Initialize the fields in the dialog.
     */
    protected void init() {
    	ApplicationProfile profile = getPvcServerFromModel().getProfile();
        
        // A server with no profile leaves the composite's selection as it is.
        if (profile != null && applicationProfileComposite != null) {
            applicationProfileComposite.setSelectedApplicationProfile(profile);
        }
    }
    
    protected void validate() {
    	// The server is validated even when wizard is null; only the message step is skipped.
    	IStatus status = getPvcServerFromModel().validate();
    	// A failed profile write wins over the server's own status, even when that status is OK.
    	if (profileErrorStatus != null)
    		status = profileErrorStatus;
		
		if (wizard != null) {
			
			// Any status that is not OK, warnings included, is shown with the ERROR message type.
			if (status.isOK()) {
				wizard.setMessage("", IMessageProvider.NONE);
			} else {
				wizard.setMessage(status.getMessage(), IMessageProvider.ERROR);
			}
			
			wizard.update();
		}
	}
}
